package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.utils.LocaleUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;

import java.text.ParseException;

/**
 * Support for converting a number
 * 
 * This renderer is deprecated.
 */
@Deprecated
public class NumberValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		Value val = token.getValue();
		String numberstr = val.getRawValue();
		String localestr = "";
		// get the locale to use to read the input number from
		for (Property prop : val.getAttributes()) {
	    	if (prop.getName().equals("locale")) {
	    		localestr = prop.getValue().getRawValue();
	    	}
		}
		Number number = null;
		// The input locale comes from the "locale" attribute, with US passed as the fallback. The
		// last matching attribute wins.
		ULocale locale = LocaleUtils.createLocale(localestr, ULocale.US);
		// read the input number string into a number
		NumberFormat nfin = NumberFormat.getNumberInstance(locale);
		try {
			// With a "de" locale, "1.234,5" reads as 1234.5. If parsing fails, number stays null
			// and the raw string is output unchanged.
			number = nfin.parse(numberstr); 
		}
		catch (ParseException pe) {
			number = null;
		}
		if (number != null) {
			// get the locale to use for outputting the number
			RPEMetadata metadata = token.getMetadata();
			// The output locale comes from the "output_locale" metadata property, with the JVM
			// default passed as the fallback. For example, 1234.5 prints as "1,234.5" in en_US.
			Property prop = metadata.getProperty("output_locale");
			String outlocalestr = "";
			if (prop != null) {
				outlocalestr = prop.getValue().getRawValue();
			}	    
			// output the number using the new locale
			ULocale outlocale = LocaleUtils.createLocale(outlocalestr, ULocale.getDefault());
			NumberFormat nfout = NumberFormat.getNumberInstance(outlocale);
			numberstr = nfout.format(number);
		}
		
		
		// The token's format is used unchanged, whether or not the number was reformatted.
		driverProxy.beginText(token.getFormat());
		driverProxy.putText(numberstr, token.getFormat());
		driverProxy.endText(token.getFormat());
	}
}
