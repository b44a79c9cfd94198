/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A note annotation, placed at a rectangle of the page or at a segment.
 */
public class Attachment extends PdfElementBase {

	final Rectangle rectangle;
	String noteHeading;
	String noteContent;
	boolean noteOpen;
	float iconOpacity = 1;

	public Attachment(Section section, Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public void setAttachType(AttachmentType type) {
	}

	public void setAnnotationIconType(AnnotationIconType iconType) {
	}

	public void setNoteHeading(String noteHeading) {
		this.noteHeading = noteHeading;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public void setNoteOpen(boolean noteOpen) {
		this.noteOpen = noteOpen;
	}

	public void setIconOpacity(float iconOpacity) {
		this.iconOpacity = iconOpacity;
	}
}
