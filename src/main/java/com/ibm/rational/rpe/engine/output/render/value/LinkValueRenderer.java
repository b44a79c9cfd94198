package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.xhtml.XHTMLStyleProcessor;

public class LinkValueRenderer extends BaseValueRenderImpl {
	public void render(RenderToken token, 
			IOutputDriver driverProxy, ValueRendererManager valueRendererManager) {
		String href = "";
		
    	String style = getStyleAttribute(token);
		FormatInfo format = null;
		if (token.keepSourceFormatting()) {
			format = XHTMLStyleProcessor.getInstance().processXHTMLStyle("hyperlink", style, null);
		} else {
			format = token.getFormat().copyFormatInfo();
		}
		
		//Get the href or hyperlink
		for (Property prop : token.getValue().getAttributes()){
			// Matching is case-insensitive, and if several href attributes exist the last one
			// wins. With none, href stays empty.
			if (prop.getName().equalsIgnoreCase("href")){
				href = prop.getValue().getRawValue();
			}
		}
		
		//Get the name or internal bookmark
		String name = "";
		for (Property prop : token.getValue().getAttributes()){
			if (prop.getName().equalsIgnoreCase("name")){
				name = prop.getValue().getRawValue();
			}
		}
		
		String displayVal = null;
		// A display property is always present on the format, even when no text child supplies a
		// value.
		Property display = PropertyUtils.findPropertyDeep(format, "display");
		if (display == null) {
			display = PropertyUtils.makeProperty("display", "", "");
			format.addProperty(display);
		}
		//Get the value of the text of the link from the first <text> child
		for (Value val : token.getValue().getValues()) {
			if (val.getTag().equals("text")) {
		    	displayVal = val.getRawValue();
		    	break;
		    }
		}
		
		boolean ignore = false;
		//Set the display text
		if (displayVal != null) {
			display.setValue(new Value("", displayVal));
		}//If there is no text but only an image then the hyperlink itself is not rendered
		else if (token.getValue().getValues().size() == 1) {
			Value val = token.getValue().getValues().get(0);
			if (val.getTag().equals("img")) {
				ignore = true;
			}
		}
		//Set internal or external link
		Property internal = PropertyUtils.findPropertyDeep(format, "internal");
		// The internal flag is always set on the hyperlink path. The bookmark path leaves it as
		// found or empty.
		if (internal == null) {
			internal = PropertyUtils.makeProperty("internal", "", "");
			format.addProperty(internal);
		}
		//if there is no name then this is a hyperlink otherwise it is a bookmark
		if (name.length() == 0) {
			//If there is a # as the first character then remove it and its internal link otherwise external link
			if (href.trim().startsWith("#"))  {
				// A leading "#" marks an internal target and is removed, e.g. " #sec1" gives
				// "sec1" with internal=true.
				href = href.trim().substring(1);
				internal.setValue(new Value("", "true"));
			} else{
				internal.setValue(new Value("", "false"));
			}
			//Render the link unless it only wraps an image
			if (!ignore) {
				// The hyperlink is emitted as a closed begin/put/end group before the children, so
				// the children render after it rather than inside it.
				driverProxy.beginHyperlink(format);
				driverProxy.putHyperlink(href, format);
				driverProxy.endHyperlink(format);
			}
			boolean firstTime = true;
			Value value = new Value();
			//create a new list of child values without the first text, which was used as display text
			//then render the other child values as they might be something like an image
			for (Value val : token.getValue().getValues()) {
		    	// Skips only the first text child, because it was already used as display text.
		    	// Children [text A, img, text B] render as [img, text B].
		    	if (!firstTime || !val.getTag().equals("text")) {
		    		value.addValue(val);
		    	}
		    	//no longer the first time so append text to child value
		    	if (val.getTag().equals("text")) {
		    		firstTime = false;
		    	}
		    }
			
			RenderToken newToken = new RenderToken(value, 
					format, token.getMetadata(), token.getSourceContext());
			valueRendererManager.getDefaultRenderer().render(newToken, driverProxy, valueRendererManager);
		} else{
			// A non-empty name makes this a bookmark, and href is ignored. Uniqueness is turned
			// off, then every child, text included, renders after the bookmark.
			Property ensureUnique = PropertyUtils.findPropertyDeep(format, "ensure unique");
			if (ensureUnique == null) {
				ensureUnique = PropertyUtils.makeProperty("ensure unique", "", "");
				format.addProperty(ensureUnique);
			}
			ensureUnique.setValue(new Value("", "false"));
			driverProxy.beginBookmark(format);
			driverProxy.putBookmark(name, format);
			driverProxy.endBookmark(format);
			RenderToken newToken = new RenderToken(token.getValue(), 
					format, token.getMetadata(), token.getSourceContext());
			valueRendererManager.getDefaultRenderer().render(newToken, driverProxy, valueRendererManager);
		}
	}
}
