/*
 * Stand-in for Aspose.Pdf (commercial, not available here), written from the calls that
 * com.ibm.rational.rpe.engine.output.driver.pdf.PdfDriver makes. Pdf.save lays the model out through OpenPDF.
 */
package com.aspose.pdf.elements;

/**
 * A run of pages with one page setup, background and odd/even headers and footers.
 * Each section begins on a new page.
 */
public class Section {

	private final Paragraphs paragraphs = new Paragraphs();
	private PageSetup pageSetup = new PageSetup();
	private Color backgroundColor;
	private boolean landscape;
	private HeaderFooter oddHeader;
	private HeaderFooter evenHeader;
	private HeaderFooter oddFooter;
	private HeaderFooter evenFooter;

	/** A section of the document; it is part of it once added to its sections. */
	public Section(Pdf pdf) {
	}

	public Paragraphs getParagraphs() {
		return paragraphs;
	}

	public PageSetup getPageSetup() {
		return pageSetup;
	}

	public void setPageSetup(PageSetup pageSetup) {
		this.pageSetup = pageSetup;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/** True: the page width and height of the page setup are swapped. */
	public boolean isLandscape() {
		return landscape;
	}

	public void setIsLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public HeaderFooter getOddHeader() {
		return oddHeader;
	}

	public void setOddHeader(HeaderFooter oddHeader) {
		this.oddHeader = oddHeader;
	}

	public HeaderFooter getEvenHeader() {
		return evenHeader;
	}

	public void setEvenHeader(HeaderFooter evenHeader) {
		this.evenHeader = evenHeader;
	}

	public HeaderFooter getOddFooter() {
		return oddFooter;
	}

	public void setOddFooter(HeaderFooter oddFooter) {
		this.oddFooter = oddFooter;
	}

	public HeaderFooter getEvenFooter() {
		return evenFooter;
	}

	public void setEvenFooter(HeaderFooter evenFooter) {
		this.evenFooter = evenFooter;
	}
}
