package com.ibm.rational.rpe.engine.output.render.node;

import java.util.HashMap;
import java.util.Map;

/**
 * Class allowing to deal with node renderers associated with a given type.
 *
 */
public class NodeRendererManager
{
	/** The map tag name to node renderers. */
	private Map<String, INodeRenderer> map;
	
	/**
	 * Create an instance of NodeRendererManager.
	 */
	public NodeRendererManager( )
	{
		// Keyed by node type. One renderer per type.
		this.map = new HashMap<String, INodeRenderer>( );
	}
	
	/**
	 * Use to add a node renderer for a given node type.
	 * 
	 * @param	type			The node type (e.g. document, section, body, text, ...)
	 * @param	nodeRenderer	The node renderer associated with the node type.
	 * 
	 */
	public void addNodeRender( String type, INodeRenderer nodeRenderer )
	{
		// Registering a type again replaces the earlier renderer, as HashMap.put does.
		this.map.put( type, nodeRenderer );
	}
	
	/**
	 * Use to get the node renderer for a given node type.
	 * 
	 * @param	type			The node type (e.g. document, section, body, text, ...)
	 * 
	 * @return	The node renderer associated with the node type, or null if none.
	 * 
	 */
	public INodeRenderer getNodeRenderer( String type )
	{
		// Returns null for a type that was never registered, so callers have to handle a missing
		// renderer.
		return this.map.get( type );
	}
}
