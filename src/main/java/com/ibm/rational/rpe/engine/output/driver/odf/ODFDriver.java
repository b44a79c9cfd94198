/*
 * Abstract IOutputDriver base that declares no members, so each concrete subclass must supply
 * every interface method.
 */
package com.ibm.rational.rpe.engine.output.driver.odf;

import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

public abstract class ODFDriver implements IOutputDriver {

}
