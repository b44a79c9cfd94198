/*
 * Turns the CSS font-style "italic" into the value "true" and tests strings against the keywords
 * normal, italic and oblique, held by one lazily created instance.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLFontStyleTransformer implements IStyleValueTransformer
{
private List<String> domainValues = null;
private static XHTMLFontStyleTransformer fontStyleTransformer = null;

private XHTMLFontStyleTransformer()
{
	this.domainValues = new ArrayList<String>();
	this.domainValues.add("normal");
	this.domainValues.add("italic");
	this.domainValues.add("oblique");

}

public static XHTMLFontStyleTransformer getInstance()
{
	if (fontStyleTransformer == null)
	   fontStyleTransformer = new XHTMLFontStyleTransformer();
			
	return fontStyleTransformer;
}
public String transform(String propValue)
{
	// Only "italic" becomes "true"; "oblique" and "normal" come back trimmed but unchanged.
	if (propValue.trim().equals("italic"))
		return "true";
	else
		return propValue.trim();
}

public boolean isFontStyle(String value)
{
     // Matching is exact after trimming, so "Italic" is not recognized.
     value = value.trim();
	if (this.domainValues.contains(value))
		return true;
		
	return false;
}
}
