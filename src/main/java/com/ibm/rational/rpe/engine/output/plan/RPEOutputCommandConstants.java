/*
 * Holds the shared string constants for output commands: the command types that OutputExecutor
 * dispatches on, the tag names of document object kinds, and file extension and resource names.
 */
package com.ibm.rational.rpe.engine.output.plan;

/**
 * <p>
 * This class provides all the RPE specific constants for use with output
 * commands.
 * </p>
 * 
 */
public final class RPEOutputCommandConstants {
	// Commands
	public static final String BEGIN = "begin";
	/**
	 * OutputExecutor treats any command type other than begin and end, such as this one, as
	 * content: it evaluates the content and passes it to the tag's renderer.
	 */
	public static final String PUT_CONTENT = "putContent";
	public static final String END = "end";

	// Object types
	public static final String CLASS = "class";
	public static final String TEXT = "text";
	public static final String TABLE = "table";
	public static final String IMAGE = "image";
	public static final String LIST = "list";
	public static final String LIST_DETAIL = "list-detail";
	public static final String ITEM = "item";
	public static final String ROW = "row";
	public static final String PARAGRAPH = "paragraph";
	public static final String CELL = "cell";
	public static final String FORMAT = "format";
	public static final String DOCUMENT = "document";
	public static final String OLE = "ole";

	public static final String TABLE_OF_CONTENTS = "table of contents";

	public static final String DOT_CSS = "css";
	public static final String DOT_HTML = "html";

	public static final String HEAD = "head";
	
	public static final String EXTENSION_DOC = "doc";
	public static final String EXTENSION_DOT = "dot";
	public static final String EXTENSION_DOTX = "dotx";
	public static final String EXTENSION_DOCX = "docx";
	public static final String EXTENSION_PDF = "pdf";
	public static final String EXTENSION_HTM = "htm";
	public static final String EXTENSION_FO = "fo";
	
	/**
	 * RendererUtils.downloadArtifact returns a URL unchanged, without downloading it, when the URL
	 * starts with this same text.
	 */
	public static final String RESOURCES = "resources";
	
	public static final String FIELD = "field";
	
	public static final String HYPERLINK = "hyperlink";

	public static final String ALTAIR_NONE_VALUE = "";
}
