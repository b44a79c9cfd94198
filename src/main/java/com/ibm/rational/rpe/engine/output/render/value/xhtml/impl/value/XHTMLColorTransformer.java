/*
 * Converts CSS color values to six-digit hexadecimal strings without a leading '#', and tests
 * whether a string is a recognized color. transform tries the named-color table, then a '#'
 * prefix, then an rgb(...) form, which rgbTohex splits into three parts for toHex to turn into two
 * hex digits each.
 */
package com.ibm.rational.rpe.engine.output.render.value.xhtml.impl.value;

import com.ibm.rational.rpe.engine.output.render.value.xhtml.IStyleValueTransformer;

import java.util.HashMap;
import java.util.Map;

public class XHTMLColorTransformer implements IStyleValueTransformer
{
    /**
     * Maps each of the sixteen named colors to its hex digits, stored without '#'.
     */
    private Map<String, String> domainValues = null;
    private static XHTMLColorTransformer colorTransformer = null;

    private XHTMLColorTransformer()
    {
        this.domainValues = new HashMap<String, String>();
        this.domainValues.put("aqua", "00FFFF");
        this.domainValues.put("black", "000000");
        this.domainValues.put("blue", "0000FF");
        this.domainValues.put("fuchsia", "FF00FF");
        this.domainValues.put("gray", "808080");
        this.domainValues.put("green", "008000");
        this.domainValues.put("lime", "00FF00");
        this.domainValues.put("maroon", "800000");
        this.domainValues.put("navy", "000080");
        this.domainValues.put("olive", "808000");
        this.domainValues.put("purple", "800080");
        this.domainValues.put("red", "FF0000");
        this.domainValues.put("silver", "C0C0C0");
        this.domainValues.put("teal", "008080");
        this.domainValues.put("white", "FFFFFF");
        this.domainValues.put("yellow", "FFFF00");
    }

    public static XHTMLColorTransformer getInstance()
    {
        if (colorTransformer == null)
            colorTransformer = new XHTMLColorTransformer();

        return colorTransformer;
    }

    public String transform(String propValue)
    {
        propValue = propValue.trim();

        // The lookup is exact, so "Red" or "RED" misses the table and, having neither '#' nor an
        // "rgb" prefix, is returned as given.
        String result = this.domainValues.get(propValue);
        if (result != null) {
            return (result);
        }
        
        if (propValue.startsWith("#")) {
            // "#FF8800" becomes "FF8800"; the rest is not checked for length or hex digits.
            return (propValue.substring(1));
        }
        if (propValue.startsWith("rgb")) {
            return (rgbTohex(propValue));
        }

        return (propValue);
    }

    private String rgbTohex(String propValue)
    {
        propValue = propValue.trim();
        String result = "000000";

        try {
            // Skipping four characters drops "rgb(". For "rgb(255, 0, 128)" the parts are "255",
            // "0" and "128", giving "FF0080"; a missing ")" or comma makes indexOf return -1,
            // substring throws, and the catch yields "000000".
            String colorValue = propValue.substring(4);
            colorValue = colorValue.substring(0, colorValue.indexOf(")")).trim();
            String rColor = colorValue.substring(0, colorValue.indexOf(",")).trim();
            colorValue = colorValue.substring(colorValue.indexOf(",") + 1).trim();
            String gColor = colorValue.substring(0, colorValue.indexOf(",")).trim();
            colorValue = colorValue.substring(colorValue.indexOf(",") + 1).trim();
            String bColor = colorValue.trim();

            result = toHex(rColor) + toHex(gColor) + toHex(bColor);
        } catch (Exception e) {
            result = "000000";
        }

        return (result);
    }

    public String toHex(String number) {
        // Null, non-integer text such as "12.5", and zero all give "00"; values outside 0 to 255
        // are clamped, so 300 gives "FF".
        if (number == null) {
            return "00";
        }
        int intNumber = 0;
        try {
            intNumber = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return "00";
        }
        if (intNumber == 0) {
            return "00";
        }

        if (intNumber > 255) {
            intNumber = 255;
        }
        if (intNumber < 0) {
            intNumber = 0;
        }
        intNumber = Math.max(0, intNumber);
        intNumber = Math.min(intNumber, 255);
        intNumber = Math.round(intNumber);

        // The first digit is the quotient by 16 and the second the remainder: 171 gives 160 / 16 =
        // 10 ("A") and 11 ("B"), so "AB".
        String result = "0123456789ABCDEF".charAt((intNumber - intNumber % 16) / 16) + ""
                + "0123456789ABCDEF".charAt(intNumber % 16);
       
        return result;
    }

    public boolean isColor(String value)
    {
        value = value.trim();
        // Only table names and '#'-prefixed values pass; an rgb(...) string returns false here.
        if (this.domainValues.containsKey(value))
            return true;
        if (value.startsWith("#"))
            return true;            

        return false;
    }

}
