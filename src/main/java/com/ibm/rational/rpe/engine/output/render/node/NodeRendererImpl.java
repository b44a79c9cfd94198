package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.value.IValueRenderer;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Default implementation of the node renderer. Allow to overload only the
 * desired methods.
 *
 */
public class NodeRendererImpl implements INodeRenderer
{	
	/** {@inheritDoc} */
    public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    }

	/** {@inheritDoc} */    
    public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
    {
    }

	/**
	 * Render the value associated with this node.
	 * 
	 * @param 	token				The token to render.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 * @return 	True if value has been rendered, false otherwise.
	 * 
	 */    
    public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
    {
    	// The lookup key is the tag of the token's value, not the node type used by
    	// NodeRendererManager.
    	IValueRenderer valueRenderer = valueRendererManager.getValueRenderer( token.getValue().getTag() );	// Try to find a renderer for the tag
    	// When no renderer is registered for that tag, the manager's default is used, so every
    	// value gets some renderer.
    	if ( valueRenderer == null )
    	{
    		valueRenderer = valueRendererManager.getDefaultRenderer();
    	}
    	valueRenderer.render( token, driverProxy, valueRendererManager );
        // Always true, regardless of what the value renderer did.
        return true;
    }

}
