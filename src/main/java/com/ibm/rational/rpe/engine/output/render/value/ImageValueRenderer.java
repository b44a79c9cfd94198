/*
 * Renders an image whose raw value is the image reference. Maximum width and height are looked up
 * from the format or metadata, set into a copy of the token's format, and the result goes to the
 * driver in a beginImage, putImage, endImage sequence. As a string, the image adds an "<image>"
 * marker after the base output.
 */
package com.ibm.rational.rpe.engine.output.render.value;

import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;

public class ImageValueRenderer extends BaseValueRenderImpl {
	/**
	 * Builds a "size" feature that holds "image max width" and "image max height". A missing
	 * property or a null raw value becomes "", so both entries are always present, even when
	 * empty.
	 */
	private Feature makeSizeFeature(FormatInfo format, RPEMetadata meta) {
		Property propwidth = RendererUtils.getProperty(format, meta, "image max width", "global");
		Property propheight = RendererUtils.getProperty(format, meta, "image max height", "global");
		String maxWidth = "";
		if (propwidth != null) {
			maxWidth = propwidth.getValue().getRawValue();
		}
		if (maxWidth == null) {
			maxWidth = "";
		}

		String maxHeight = "";
		if (propheight != null) {
			maxHeight = propheight.getValue().getRawValue();
		}
		if (maxHeight == null) {
			maxHeight = "";
		}
		Feature size = new com.ibm.rational.rpe.common.data.Feature(null, "size");
		size.addProperty(PropertyUtils.makeProperty("image max width", "", maxWidth));
		size.addProperty(PropertyUtils.makeProperty("image max height", "", maxHeight));
		return size;
	}

	public void		render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager  valueNodeRenderer ) {
		Feature sizefeature = makeSizeFeature(token.getFormat(), token.getMetadata());
		// The size values are applied to this copy, which is then the format handed to all three
		// driver calls.
		FormatInfo fi = token.getFormat().copyFormatInfo();
		RendererUtils.copyProperty(fi, sizefeature, "image max width");
		RendererUtils.copyProperty(fi, sizefeature, "image max height");
		driverProxy.beginImage(fi);
		// The token's raw value is passed as the image reference without any download or URL
		// resolution.
		driverProxy.putImage(token.getValue().getRawValue(), fi);
		driverProxy.endImage(fi);
	}
	
	@Override
	public String render( Value	value, ValueRendererManager valueNodeRenderer )
	{
		// The string form is the base renderer's output followed by the literal "<image>".
		return super.render(value, valueNodeRenderer) + "<image>";
	}
}
