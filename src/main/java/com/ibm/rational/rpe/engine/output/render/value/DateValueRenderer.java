/*
 * Parses a raw date string and writes it back reformatted as text. Parsing uses the value's
 * pattern and locale attributes, or the default yyyy.M.d parser when no pattern is given.
 * Reformatting uses the "date pattern" property from the format or metadata, or the long date
 * style, in the "output locale" from metadata. If parsing or formatting fails, a message is logged
 * and the raw string is written.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.LocaleUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 
 * Renders a date value, parse and format according to the output locale metadata, formatted according to date pattern
 * 
 */
@Deprecated
public class DateValueRenderer extends BaseValueRenderImpl
{
	/**
	 * Built once per renderer instance and used whenever the value has no pattern attribute. It
	 * reads year, month and day separated by dots, in the default locale.
	 */
	private SimpleDateFormat defdf;
	
	public DateValueRenderer() {
		defdf=new SimpleDateFormat("yyyy.M.d");
	}
	   
	public void render(RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager)
   {
       
       Value val = token.getValue();
       String datestr = val.getRawValue();
       
       String localestr = "";
       String patternstr = "";
       
       // Only the locale and pattern attributes are read, the last of each winning.
       for (Property prop : val.getAttributes())
       {
    	   if (prop.getName().equals("locale"))
    		   	localestr = prop.getValue().getRawValue();
    	   else if (prop.getName().equals("pattern"))
    		   patternstr = prop.getValue().getRawValue();
       }
       
       Date dt = null;
       SimpleDateFormat df=defdf;
       
       // The locale attribute takes effect only here, so without a pattern it is ignored.
       if (patternstr != null && patternstr.length() != 0)
       {
    	   ULocale locale = LocaleUtils.createLocale(localestr, ULocale.US);
 
    	   df = new SimpleDateFormat(patternstr, locale);
       }
       
       try {
    	   // On failure dt stays null, so the reformatting below is skipped and datestr is written
    	   // unchanged.
    	   dt = df.parse(datestr);
       }
       catch (ParseException e)
       {
    	   RPELog.getInstance().logMessage("3072", null, null, Messages.getInstance());
       }
       
       if (dt != null)
       {
    	   // Looked up in global scope from the token's format or the metadata.
    	   Property dfprop = RendererUtils.getProperty(token.getFormat(), token.getMetadata(), "date pattern", "global");
    	   
    	   String dfstr = null;
    	   
    	   if (dfprop != null)
    		   dfstr = dfprop.getValue().getRawValue();
    	   
    	   String outlocalestr = null;

    	   RPEMetadata metadata = token.getMetadata();
    	   Property prop = metadata.getProperty("output locale");
    	   
    	   if (prop != null)
    	   {
    		   outlocalestr = prop.getValue().getRawValue();
    	   }
    	   // With no "output locale" property, null goes to createLocale with the default locale
    	   // as the fallback.
    	   ULocale outlocale = LocaleUtils.createLocale(outlocalestr, ULocale.getDefault());
    	   
    	   DateFormat dfout=null;
    	   
    	   // A null or empty pattern falls back to the long date style of the output locale.
    	   if (dfstr != null && ! dfstr.equalsIgnoreCase(""))
    	   {
    		   dfout = new SimpleDateFormat(dfstr, outlocale);
    	   }
    	   else
    	   {
    		   dfout = DateFormat.getDateInstance(DateFormat.LONG, outlocale);
    	   }
    	   
    	   try {
    		   // If format throws IllegalArgumentException, datestr keeps the raw input.
    		   datestr = dfout.format(dt);
    	   }
    	   catch (IllegalArgumentException e)
    	   {
    		   // Formatting failed: the raw date string is kept
        	   RPELog.getInstance().logMessage("3501", new String[]{e.getLocalizedMessage()}, null, Messages.getInstance());
    	   }
       }
       
      driverProxy.beginText(token.getFormat());
      driverProxy.putText(datestr, token.getFormat());
      driverProxy.endText(token.getFormat());
   }
}
