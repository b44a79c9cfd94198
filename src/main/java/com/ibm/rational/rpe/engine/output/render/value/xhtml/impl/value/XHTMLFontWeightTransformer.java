/*
 * Reduces CSS font-weight values to either "true" or "normal", and tests a string against the
 * weight keywords and the numeric weights 100 through 900. The list lives in one lazily created
 * instance.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLFontWeightTransformer implements IStyleValueTransformer
{
private List<String> domainValues = null;
private static XHTMLFontWeightTransformer fontWeightTransformer = null;

private XHTMLFontWeightTransformer()
{
	this.domainValues = new ArrayList<String>();
	this.domainValues.add("normal");
	this.domainValues.add("bold");
	this.domainValues.add("bolder");
	this.domainValues.add("lighter");
	this.domainValues.add("100");
	this.domainValues.add("200");
	this.domainValues.add("300");
	this.domainValues.add("400");
	this.domainValues.add("500");
	this.domainValues.add("600");
	this.domainValues.add("700");
	this.domainValues.add("800");
	this.domainValues.add("900");
}

public static XHTMLFontWeightTransformer getInstance()
{
	if (fontWeightTransformer == null)
	   fontWeightTransformer = new XHTMLFontWeightTransformer();
			
	return fontWeightTransformer;
}
public String transform(String propValue)
{
    String value = propValue.trim();
    // Only normal, lighter and 100 to 400 give "normal"; everything else gives "true", including
    // "bold", "bolder", "700" and unrecognized text such as "heavy".
    if (!value.equals("normal") && !value.equals("lighter") && !value.equals("100")
            && !value.equals("200") && !value.equals("300") && !value.equals("400")) {
        return ("true");
    }
    return ("normal");
}

public boolean isFontWeight(String value)
{
     value = value.trim();
	// Numeric weights match only as the listed strings, so "450" or "700.0" return false.
	if (this.domainValues.contains(value))
		return true;
		
	return false;
}
}
