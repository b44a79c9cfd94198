package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for hyperlink.
 *
 */
public class HyperlinkNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the hyperlink and call the
	 * begin hyperlink method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the hyperlink.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Only the format reaches the driver; the tag is ignored. endHyperlink in end closes what
		// this opens.
		driverProxy.beginHyperlink( format );
	}

	
	/**
	 * Get the format object associated with the hyperlink and call the
	 * end hyperlink method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the hyperlink.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		driverProxy.endHyperlink( format );
	}

	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// The hyperlink is given the token's raw value unchanged, with the token's own format. The
		// inherited value renderer lookup is bypassed.
		driverProxy.putHyperlink( token.getValue().getRawValue(), token.getFormat() );
		// Always true, whatever the driver does with the link.
		return true;
	}
}
