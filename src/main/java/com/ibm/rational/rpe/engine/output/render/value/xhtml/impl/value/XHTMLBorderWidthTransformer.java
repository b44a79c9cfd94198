/*
 * Strips px or pt units from CSS border widths and tests whether a string looks like a border
 * width. The keyword list is built once by the private constructor of the single instance that
 * getInstance returns.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLBorderWidthTransformer implements IStyleValueTransformer
{
    private List<String> domainValues = null;
    private static XHTMLBorderWidthTransformer borderWidthTransformer = null;

    private XHTMLBorderWidthTransformer()
    {
        this.domainValues = new ArrayList<String>();
        this.domainValues.add("thin");
        this.domainValues.add("medium");
        this.domainValues.add("thick");
        this.domainValues.add("inherit");
    }

    public static XHTMLBorderWidthTransformer getInstance()
    {
        if (borderWidthTransformer == null)
            borderWidthTransformer = new XHTMLBorderWidthTransformer();
        return borderWidthTransformer;
    }

    public String transform(String propValue)
    {
        propValue = propValue.trim();
        //remove trailing px/pt units
        int x = propValue.indexOf("px");
        // The cut is at the first "px", so "2px" becomes "2"; keywords such as "thin" and values
        // with neither unit come back only trimmed.
        if ( x != -1) {
            propValue = propValue.substring(0, x);
        }
        x = propValue.indexOf("pt");
        if ( x != -1) {
            propValue = propValue.substring(0, x);
        }
        return (propValue);
    }

    public boolean isBorderWidth(String value)
    {
        value = value.trim();
        if (this.domainValues.contains(value))
            return true;
            
        // Any value containing "px" or "pt" anywhere is accepted, so "3px" and "1.5pt" pass
        // without the rest being checked as a number.
        int x = value.indexOf("px");
        if ( x != -1) {
            return true;
        }
        
        x = value.indexOf("pt");
        if ( x != -1) {
            return true;
        }
        
        return false;
    }

}
