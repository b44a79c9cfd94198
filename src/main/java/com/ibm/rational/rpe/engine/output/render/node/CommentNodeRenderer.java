package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for comment.
 *
 */
public class CommentNodeRenderer extends NodeRendererImpl
{

	/**
	 * Get the format object associated with the comment and call the
	 * begin comment method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the comment.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Only the format reaches the driver; the tag is ignored. endComment in end closes what
		// this opens.
		driverProxy.beginComment( format );
	}

	
	/**
	 * Get the format object associated with the comment and call the
	 * end comment method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the comment.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		driverProxy.endComment( format );
	}

	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// The comment text is the token's raw value, passed as is. The value renderer lookup of
		// the inherited render is bypassed.
		driverProxy.putComment( token.getValue().getRawValue(), token.getFormat() );
		// Always true, whatever the driver does with the comment.
		return true;
	}
}
