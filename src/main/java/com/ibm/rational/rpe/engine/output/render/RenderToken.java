package com.ibm.rational.rpe.engine.output.render;

import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;

/**
 * 
 * An internal instance of this class is used for renderers. It contains all the
 * information which is required to render a (presentation, value) couple.
 * <p>
 * 
 */
public final class RenderToken {
    /** The evaluated value */
    private Value value = null;

    /** The format information for this object and its children */
    private FormatInfo format = null;

    /** The source feature */
    private Feature sourceContext = null;
    
    /** The RPE metadata information */
    private RPEMetadata metadata = null;
    
	/**
	 * Whether a new line is needed before this token is rendered
	 */
	private boolean needNewLine = false;
    
	/**
	 * Private no-argument constructor, so every token is built with its value, format, metadata
	 * and source feature.
	 */
	private RenderToken()
	{}
	
    /**
     * Tells whether the formatting of the original content is preserved.
     * 
     * @return a boolean value indicating whether source formatting is preserved in the linearization of data in the output.
     */
	public boolean keepSourceFormatting()
	{
		// The property is resolved from the format and falls back to the metadata through the
		// value global.
		Property prop = RendererUtils.getProperty(format, metadata, "data formatting", "global");
		// The default is true: with no property or no raw value, the source formatting is kept.
		if(null == prop)
			return true;
		String formatting = prop.getValue().getRawValue();
		if(null == formatting)
			return true;
		// Only values other than source and mixed return false.
		if(formatting.equals("source") || formatting.equals("mixed"))
			return true;
		return false;
	}

    /**
     * Creates a new instance of the RenderToken class.
     * 
     * @param value
     *            The evaluated value
     * @param format
     *            A FormatInfo object which describes the format information
     *            corresponding to the object and its children
     * @param metadata
     *            The RPE metadata information
     * @param sourceContext
     *            The source feature (the original DRML object which is to be
     *            rendered)
     */
    public RenderToken(Value value, FormatInfo format, RPEMetadata metadata, Feature sourceContext) {
        // Nothing is copied; the token shares the objects given by the caller.
        this.value = value;
        this.format = format;
        this.metadata = metadata;
        this.sourceContext = sourceContext;
    }

    /**
     * Gets the value stored in this token.
     * 
     * @return An evaluated value
     */
    public Value getValue() {
        return value;
    }

    /**
     * Gets the format information associated to this token.
     * 
     * @return A FormatInfo object
     */
    public FormatInfo getFormat() {
        return format;
    }

    /**
     * Gets the source feature associated to this token.
     * 
     * @return A source feature
     */
    public Feature getSourceContext() {
        return sourceContext;
    }

    /**
     * Modifies the value associated to this token. Allows the renderer to
     * change the value (e.g. for strings, etc.) before rendering.
     * 
     * @param value
     *            The new value
     */
    public void setValue(Value value) {
        this.value = value;
    }
    
    /**
     * Get the metadata.
     * @return An RPEMetadata
     */
    public RPEMetadata getMetadata() {
    	return metadata;
    }
    
    /**
     * To set whether a new line must be added before this token is getting rendered
     */
    public void setNeedNewLine(boolean value)
    {
    	// This flag starts false and only changes through this setter.
    	needNewLine = value;
    }
    
    /**
     * To return whether a new line is needed before this token is getting rendered
     */
    public boolean isNeedNewLine()
    {
    	return needNewLine;
    }
}
