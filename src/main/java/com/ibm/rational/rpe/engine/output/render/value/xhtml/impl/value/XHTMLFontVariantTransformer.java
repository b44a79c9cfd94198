/*
 * Tests whether a string is one of the CSS font-variant keywords normal or small-caps, using a
 * list built once for the single instance that getInstance returns.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.ArrayList;
import java.util.List;

public class XHTMLFontVariantTransformer implements IStyleValueTransformer
{
private List<String> domainValues = null;
private static XHTMLFontVariantTransformer fontVariantTransformer = null;

private XHTMLFontVariantTransformer()
{
    this.domainValues = new ArrayList<String>();
    this.domainValues.add("normal");
    this.domainValues.add("small-caps");

}

public static XHTMLFontVariantTransformer getInstance()
{
	if (fontVariantTransformer == null)
	   fontVariantTransformer = new XHTMLFontVariantTransformer();
			
	return fontVariantTransformer;
}
public String transform(String propValue)
{
    return null;
}

public boolean isFontVariant(String value)
{
     // Trimming lets " small-caps " match, while the comparison itself is exact and
     // case-sensitive, so "Small-Caps" is rejected.
     value = value.trim();
	if (this.domainValues.contains(value))
		return true;
		
	return false;
}
}
