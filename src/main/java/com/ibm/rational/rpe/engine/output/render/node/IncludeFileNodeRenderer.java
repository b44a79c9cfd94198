package com.ibm.rational.rpe.engine.output.render.node;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.SystemRunner;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.RendererUtils;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

/**
 * Node renderer for include file.
 *
 */
public class IncludeFileNodeRenderer extends NodeRendererImpl
{
	/** Name of property storing the command line. */
	private static final String PROPERTY_COMMAND = "command";
	
	/**
	 * Created once per renderer and reused for every include file download.
	 */
	private URLDataProvider provider;
	
	/**
	 * Create new IncludeFileNodeRenderer
	 */
	public IncludeFileNodeRenderer( )
	{
		this.provider = new URLDataProvider( );
	}
	
	
	/**
	 * Get the format object associated with the include file, execute command line if present and call the
	 * begin include file method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the include file.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */
	public void begin( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		// Execute command line if present
		Property prop = PropertyUtils.findPropertyDeep( format, PROPERTY_COMMAND );
		// Both checks are needed, because the property can be missing or present without a value.
		if ( ( prop != null ) && ( prop.getValue() != null ) )
		{
			String command = prop.getValue().getRawValue();
			// Blank or whitespace-only commands are skipped. A non-blank command is passed
			// untrimmed.
			if ( command.trim().length() != 0 )
			{
				try 
				{
					// Runs before the driver is told about the include file, so any effects of the
					// command happen first.
					SystemRunner.runCommand( command );
				} 
				catch (Exception e) 
				{
					// A failing command is logged under message "3078" with the command text. It
					// does not stop the include.
					RPELog.getInstance().logMessage( "3078", new String[]{ command }, e, Messages.getInstance( ) );
				}
			}
		}
		// Reached whether the command ran, failed or was skipped.
		driverProxy.beginIncludeFile( format );
	}

	/**
	 * Get the format object associated with the include file and call the
	 * end include file method on the output driver.
	 * 
	 * @param 	tag					Not used.
	 * @param 	format				The format object associated with the include file.
	 * @param 	driverProxy			An instance of IOutputDriver to generate output.
	 * 
	 */	
	public void end( String tag, FormatInfo format, IOutputDriver driverProxy )
	{
		driverProxy.endIncludeFile( format );
	}	
	
	/** {@inheritDoc} */
	public boolean render( RenderToken token, IOutputDriver driverProxy, ValueRendererManager valueRendererManager )
	{
		// Downloads the artifact through the shared provider. The result is passed alongside the
		// raw value.
		String cache = RendererUtils.downloadArtifact( token, this.provider );

		// The third argument is always null from this renderer.
		driverProxy.putIncludeFile( token.getValue().getRawValue(), cache, null, token.getFormat( ) );
		return true;
	}	
}
