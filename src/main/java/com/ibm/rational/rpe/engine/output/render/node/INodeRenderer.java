package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Interface for node renderers.
 *
 */
public interface INodeRenderer
{
	/**
	 * Method invoked when starting to process a node.
	 * 
	 * @param 	tag					The tag name.
	 * @param 	format				The format object associated with the tag.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy );
	
	/**
	 * Method invoked when stopping processing a node.
	 * 
	 * @param 	tag					The tag name.
	 * @param 	format				The format object associated with the tag.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy );
	
	/**
	 * Method invoked when processing a node that contains a value.
	 * 
	 * @param 	token					The token to render.
	 * @param 	driverProxy				An instance of IOutputDriver to generate output.
	 * 
	 * @return 	True if value has been rendered, false otherwise.
	 * 
	 */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager );
}
