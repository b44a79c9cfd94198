/*
 * Parses the raw value as a number, using the locale from its locale attribute with US as the
 * fallback. It then formats the number as currency in the metadata's output_locale, falling back
 * to the default locale, and writes one text run. Input that fails to parse is written unchanged.
 */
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
 * 
 * Renders a currency value, parse and format according to metadata output_locale
 * 
 */
@Deprecated
public class CurrencyValueRenderer extends BaseValueRenderImpl
{
   public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager)
   {
       
       Value val = token.getValue();
       String numberstr = val.getRawValue();
       
       String localestr = "";
       
       // The last locale attribute wins. With none, the empty string goes to createLocale with US
       // as the fallback.
       for (Property prop : val.getAttributes())
       {
    	   if (prop.getName().equals("locale"))
    		   	localestr = prop.getValue().getRawValue();
       }
       
       Number number = null;
       
       ULocale locale = LocaleUtils.createLocale(localestr, ULocale.US);
       
       NumberFormat nfin = NumberFormat.getNumberInstance(locale);
       
       try {
       
    	   // Example: under US rules "1,234.5" parses to 1234.5. A ParseException leaves number
    	   // null.
    	   number = nfin.parse(numberstr);
       }
       catch (ParseException e)
       {
    	   // number is in a wrong locale or content is wrong: rendered unchanged
       }
       
       if (number != null)
       {
    	   RPEMetadata metadata = token.getMetadata();
    	   // Metadata key output_locale. When it is absent, the empty string goes to createLocale
    	   // with the default locale as the fallback.
    	   Property prop = metadata.getProperty("output_locale");
    	   String outlocalestr = "";
    	   
    	   if (prop != null)
    		   outlocalestr = prop.getValue().getRawValue();
    	   
    	   ULocale outlocale = LocaleUtils.createLocale(outlocalestr, ULocale.getDefault());
    	   
    	   // Example: 1234.5 with a US output locale is written as "$1,234.50".
    	   NumberFormat nfout = NumberFormat.getCurrencyInstance(outlocale);
    	   
    	   numberstr = nfout.format(number);
       }

       
     driverProxy.beginText(token.getFormat());
     driverProxy.putText(numberstr, token.getFormat());
     driverProxy.endText(token.getFormat());
   }
}
