package com.ibm.rational.rpe.api.docspec;

/**
 * The RPEResult element indicates WHERE the results of the transformation are stored. The RPERuntime<br>
 * holds a list of RPEOutput elements, implying that results can be stored in multiple 
 * locations.
 */
public class RPEResult extends RPEOutput {

    /**
     * Adds nothing to RPEOutput; only its distinct type sets it apart.
     */
    public RPEResult() {
        super();
    }

}
