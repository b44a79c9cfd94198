package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for footnote.
 *
 */
public class FootnoteNodeRenderer extends NodeRendererImpl{
	/**
	 * Get the format object associated with the footnote and call the
	 * begin footnote method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the foonote.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Only the format reaches the driver; the tag is ignored. endFootnote in end closes what
		// this opens.
		driverProxy.beginFootnote( format );
	}

	
	/**
	 * Get the format object associated with the footnote and call the
	 * end footnote method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the footnote.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		driverProxy.endFootnote( format );
	}

	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// The footnote text is the token's raw value, passed as is. The value renderer lookup of
		// the inherited render is bypassed.
		driverProxy.putFootnote( token.getValue().getRawValue(), token.getFormat() );
		// Always true, whatever the driver does with the footnote.
		return true;
	}
}
