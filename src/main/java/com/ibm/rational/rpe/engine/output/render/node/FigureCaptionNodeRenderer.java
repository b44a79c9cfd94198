package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;

/** 	 
 * Renderer for figure caption tag.
 *
 */
public class FigureCaptionNodeRenderer extends NodeRendererImpl {

	/**
	 * Get the format object associated with the figure caption and call the
	 * begin figure caption method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the figure caption.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Forwards the format unchanged and ignores the tag. render is inherited, so caption
		// values go through the tag-based value renderer lookup.
		driverProxy.beginFigureCaption( format );
	}
	
	/**
	 * Get the format object associated with the figure caption and call the
	 * end figure caption method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the figure caption.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Closes what beginFigureCaption opened in begin.
		driverProxy.endFigureCaption( format );
	}		
}
