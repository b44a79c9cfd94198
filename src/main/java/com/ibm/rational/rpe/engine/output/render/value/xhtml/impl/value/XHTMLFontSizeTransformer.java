/*
 * Strips px or pt units from CSS font sizes and tests whether a string is a font-size keyword or
 * carries one of those units. The keyword list is built once for the single instance that
 * getInstance returns.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLFontSizeTransformer implements IStyleValueTransformer
{
private List<String> domainValues = null;
private static XHTMLFontSizeTransformer fontSizeTransformer = null;

private XHTMLFontSizeTransformer()
{
	this.domainValues = new ArrayList<String>();
	this.domainValues.add("xx-small");
	this.domainValues.add("x-small");
	this.domainValues.add("small");
	this.domainValues.add("medium");
	this.domainValues.add("large");
	this.domainValues.add("x-large");
	this.domainValues.add("xx-large");
	this.domainValues.add("smaller");
	this.domainValues.add("larger");
	this.domainValues.add("inherit");
}

public static XHTMLFontSizeTransformer getInstance()
{
	if (fontSizeTransformer == null)
	   fontSizeTransformer = new XHTMLFontSizeTransformer();
			
	return fontSizeTransformer;
}
   
public String transform(String propValue)
{
	propValue = propValue.trim();

   // The cut is at the first unit found, so "12pt" gives "12", while keywords such as "x-large"
   // come back only trimmed.
   int x = propValue.indexOf("px");
    if ( x != -1) {
        propValue = propValue.substring(0, x);
    }
   
    x = propValue.indexOf("pt");
    if ( x != -1) {
        propValue = propValue.substring(0, x);
    }

	return (propValue);
	
}

public boolean isFontSize(String value)
{
     value = value.trim();
	if (this.domainValues.contains(value))
		return true;

    // A value containing "px" or "pt" anywhere is accepted, so "10px" passes without its number
    // being checked.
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
