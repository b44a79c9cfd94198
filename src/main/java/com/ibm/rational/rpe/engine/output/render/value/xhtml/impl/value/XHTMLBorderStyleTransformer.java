/*
 * Maps a CSS border-style keyword to its output form and tests whether a string is a known
 * border-style keyword. The keyword list lives in one shared instance, which the private
 * constructor fills and getInstance hands out.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLBorderStyleTransformer implements IStyleValueTransformer
{
    private List<String> domainValues = null;
    private static XHTMLBorderStyleTransformer borderStyleTransformer = null;

    private XHTMLBorderStyleTransformer()
    {
        this.domainValues = new ArrayList<String>();
        this.domainValues.add("none");
        this.domainValues.add("hidden");
        this.domainValues.add("dotted");
        this.domainValues.add("dashed");
        this.domainValues.add("solid");
        this.domainValues.add("double");
        this.domainValues.add("groove");
        this.domainValues.add("ridge");
        this.domainValues.add("inset");
        this.domainValues.add("outset");
        this.domainValues.add("inherit");
    }

    public static XHTMLBorderStyleTransformer getInstance()
    {
        if (borderStyleTransformer == null)
            borderStyleTransformer = new XHTMLBorderStyleTransformer();

        return borderStyleTransformer;
    }

    /**
     * Only "solid" is renamed, to "single"; every other value, such as "dashed", comes back
     * trimmed but otherwise unchanged, whether or not it is a known keyword.
     */
    public String transform(String propValue)
    {
        propValue = propValue.trim();

        if (propValue.equals("solid")) {
            return "single";
        }
        return (propValue);

    }

    public boolean isBorderStyle(String value)
    {
        // Trimming lets " dotted " match, but the match is exact and case-sensitive, so "Dotted"
        // returns false.
        value = value.trim();
        if (this.domainValues.contains(value))
            return true;
            
        return false;
    }

}
