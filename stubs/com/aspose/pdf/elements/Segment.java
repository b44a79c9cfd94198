/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A run of text with its own text info. In content, "$p" stands for the page number and
 * "$P" for the number of pages. An ID makes it the target of a HyperLinkToLocalPdf.
 */
public class Segment extends PdfElementBase {

	private String content;
	private TextInfo textInfo = new TextInfo();
	private String id;
	HyperLink hyperLink;
	Attachment attachment;

	public Segment(Text text, String content) {
		this.content = content;
	}

	public Segment(Heading heading, String content) {
		this.content = content;
	}

	Segment(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public TextInfo getTextInfo() {
		return textInfo;
	}

	public void setTextInfo(TextInfo textInfo) {
		this.textInfo = textInfo;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setHyperLink(HyperLink hyperLink) {
		this.hyperLink = hyperLink;
	}

	/** A note shown at this segment. */
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
