/*
 * Reduces a CSS font-family list to its first family name, through a stateless instance that
 * getInstance creates on first use.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.StringTokenizer;

public class XHTMLFontFamilyTransformer implements IStyleValueTransformer
{
private static XHTMLFontFamilyTransformer fontFamilyTransformer = null;

private XHTMLFontFamilyTransformer()
{
}

public static XHTMLFontFamilyTransformer getInstance()
{
	if (fontFamilyTransformer == null)
	   fontFamilyTransformer = new XHTMLFontFamilyTransformer();
			
	return fontFamilyTransformer;
}
public String transform(String propValue)
{
	StringTokenizer st = new StringTokenizer(propValue, ",");
	
	// "Arial, Helvetica" yields "Arial"; an empty string or one made only of commas has no token
	// and is returned unchanged.
	if (st.hasMoreTokens())
		return st.nextToken().trim();
		
	return propValue;
	
}
}
