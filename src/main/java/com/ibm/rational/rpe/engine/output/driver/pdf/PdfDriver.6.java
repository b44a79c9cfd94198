package com.ibm.rational.rpe.engine.output.driver.pdf;

import com.aspose.pdf.elements.AlignmentType;
import com.aspose.pdf.elements.BorderSide;
import com.aspose.pdf.elements.Color;
import com.aspose.pdf.elements.Image;
import com.aspose.pdf.elements.MarginInfo;
import com.aspose.pdf.elements.PdfElementBase;
import com.aspose.pdf.elements.Section;
import com.aspose.pdf.elements.Segment;
import com.aspose.pdf.elements.Text;
import com.aspose.pdf.elements.TextInfo;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.util.Stack;

/**
 * An output driver to generate PDF files.
 *
 */
public class PdfDriver implements IOutputDriver {	
	private void handleBottomCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("bottom border color", new Value("", value)));
		}
	}
	
	private void handleRightCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("right border color", new Value("", value)));
		}
	}
	
	private void handleTopCellBorderColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("top border color", new Value("", value)));
		}
	}
		
	private void handleAllCellBordersColorProperty(OutputElementType element, String value, Object hint) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		
		if (element == OutputElementType.table && formatsStack.size() > 0) {
			formatsStack.peek().cellFormatInfo.addProperty(new Property("all borders color", new Value("", value)));
		}
	}

	// the border distance reference has no effect on the PDF output
	private void handleBorderDistanceReferenceProperty(String value) {
		if (value.equalsIgnoreCase("text edge")) {
		} else if (value.equalsIgnoreCase("page edge")) {
		}
	}
	
	private void handleBottomPageBorderMarginProperty(String value)  {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setBottom(72.0F * val);
	}	

	private void handleTopPageBorderMarginProperty(String value)  {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setTop(val);
	}	

	private void handleRightPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setRight(val);
	}	
	
	private void handleAllPageBordersMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setLeft(val);
		section.getPageSetup().getPageBorderMargin().setRight(val);
		section.getPageSetup().getPageBorderMargin().setBottom(val);
		section.getPageSetup().getPageBorderMargin().setTop(val);
	}	
	
	private void handleLeftPageBorderMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
		
		Section section = currentArea.bodyArea.section;
		section.getPageSetup().getPageBorderMargin().setLeft(val);
	}	

	private void handlePageVerticalAlignmentProperty(String value) {}
	
	private void handlePageColorProperty(String value) {
		Color color = getColor(value);
		if (color != null) {
			Section curSection = currentArea.bodyArea.section;
			curSection.setBackgroundColor(color);
		}		
	}	
		
	private double getPaperHeight(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 11.69;
		} else if (value.equalsIgnoreCase("a3")) {
			return 16.54;
		} else if (value.equalsIgnoreCase("a5")) {
			return 8.27;
		} else if (value.equalsIgnoreCase("b4")) {
			return 14.33;
		} else if (value.equalsIgnoreCase("b5")) {
			return 10.12;
		} else if (value.equalsIgnoreCase("letter")) {
			return 11.0;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 17.0;
		} else if (value.equalsIgnoreCase("legal")) {
			return 14.0;
		} 
		
		return 11.69;
	}
	
	private double getPaperWidth(String value) {
		if (value.equalsIgnoreCase("a4")) {
			return 8.27;
		} else if (value.equalsIgnoreCase("a3")) {
			return 11.69;
		} else if (value.equalsIgnoreCase("a5")) {
			return 5.83;
		} else if (value.equalsIgnoreCase("b4")) {
			return 10.12;
		} else if (value.equalsIgnoreCase("b5")) {
			return 7.17;
		} else if (value.equalsIgnoreCase("letter")) {
			return 8.5;
		} else if (value.equalsIgnoreCase("tabloid")) {
			return 11.0;
		} else if (value.equalsIgnoreCase("legal")) {
			return 8.5;
		} 
			
		return 8.27;		
	}
	
	private void handlePaperSizeProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
        double height = getPaperHeight(value);
        double width = getPaperWidth(value);
		if (height > 0.) {
			curSection.getPageSetup().setPageHeight((float)height * 72.0f);
		}
		if (width > 0.) {
			curSection.getPageSetup().setPageWidth((float)width * 72.0f);
		}
	}
	
	private void handlePaperWidthProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, 0.f);
		if (val > 0.) {
			curSection.getPageSetup().setPageWidth(val);
		}
	}

	private void handlePaperHeightProperty(String value) {
		Section curSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, 0.f);
		if (val > 0.) {
			curSection.getPageSetup().setPageHeight(val);
		}
	}
	
	private void handleFieldTypeProperty(String value) {
		if (value.equalsIgnoreCase("page number")) {
			insertPageField();
		} else if (value.equalsIgnoreCase("total pages number")) {
			insertTotalPagesNumberField();
		}
	}	
	
	private void insertTotalPagesNumberField() {
		String val = "$P";
		Stack<PdfElement> contextStack = getContextStack();
		Text text = null;
		Segment seg = null;
		int index = 0;
		int size = contextStack.size();
		for (index = size - 1; index >= 0; --index) {
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TEXT)) {
				text = (Text)element.pdfElementBase;
				break;
			}
			if (element.type.equals(PDF_SEGMENT)) {
				seg = (Segment)element.pdfElementBase;
				break;
			}
		}
		
		if (text != null) {
			Segment segment = new Segment(text, val);
			text.getSegments().add(segment);
		} else if (seg != null) {
			seg.setContent(val);
		}
	}	

	private void insertPageField() {
		String val = "$p";
		Stack<PdfElement> contextStack = getContextStack();
		Text text = null;
		Segment seg = null;
		int index = 0;
		int size = contextStack.size();
		for (index = size - 1; index >= 0; --index) {
			PdfElement element = contextStack.get(index);
			if (element.type.equals(PDF_TEXT)) {
				text = (Text)element.pdfElementBase;
				break;
			}
			if (element.type.equals(PDF_SEGMENT)) {
				seg = (Segment)element.pdfElementBase;
				break;
			}
		}
		
		if (text != null) {
			Segment segment = new Segment(text, val);
			text.getSegments().add(segment);
		} else if (seg != null) {
			seg.setContent(val);
		}
	}
	
	private void handleRestartPageNumberingProperty(String value) {}
	
	private void handlePageStartingNumberProperty(String value) {}
	
	private void handlePageNumberingStyleProperty(String value) {}
         
    private void handleBottomPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
   
		Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setBottom(val);
      
    }

    private void handleTopPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setTop(val);        
    }

    private void handleRightPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setRight(val);
    }

    private void handleAllPageMarginsProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setLeft(val);
        currentSection.getPageSetup().getMargin().setRight(val);
        currentSection.getPageSetup().getMargin().setTop(val);
        currentSection.getPageSetup().getMargin().setBottom(val);
    }

    private void handleLeftPageMarginProperty(String value) {
		if (value.equalsIgnoreCase("none")) {
			return;
		}
		
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getMargin().setLeft(val);
    }
	
	private void handleLeftPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
        currentSection.getPageSetup().getPageBorder().getLeft().setLineWidth(val);
	}
	
	private void handleBottomPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
        currentSection.getPageSetup().getPageBorder().getBottom().setLineWidth(val);
	}

	private void handleRightPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
		currentSection.getPageSetup().getPageBorder().getRight().setLineWidth(val);
	}	

	private void handleAllPageBordersWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
		currentSection.getPageSetup().getPageBorder().getTop().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getBottom().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getRight().setLineWidth(val);
		currentSection.getPageSetup().getPageBorder().getLeft().setLineWidth(val);
	}
	
	private void handleTopPageBorderWidthProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < 0) {
			return;
		}
        currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
		currentSection.getPageSetup().getPageBorder().getTop().setLineWidth(val);
	}

	private void handleLeftPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
			currentSection.getPageSetup().getPageBorder().getLeft().setColor(color);
		}
	}

	private void handleBottomPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
			currentSection.getPageSetup().getPageBorder().getBottom().setColor(color);
		}
	}

	private void handleRightPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
			currentSection.getPageSetup().getPageBorder().getRight().setColor(color);
		}
	}

	private void handleAllPageBordersColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
			currentSection.getPageSetup().getPageBorder().getTop().setColor(color);
			currentSection.getPageSetup().getPageBorder().getLeft().setColor(color);
			currentSection.getPageSetup().getPageBorder().getBottom().setColor(color);
			currentSection.getPageSetup().getPageBorder().getRight().setColor(color);
		}
	}

	private void handleTopPageBorderColorProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		Color color = getColor(value);
		if (color != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
			currentSection.getPageSetup().getPageBorder().getTop().setColor(color);
		}
	}
	
	private void handleLeftPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Left);
			currentSection.getPageSetup().getPageBorder().getLeft().setLineStyle(val);
		}
	}

	private void handleAllPageBordersStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.All);
			currentSection.getPageSetup().getPageBorder().getTop().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getRight().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getBottom().setLineStyle(val);
			currentSection.getPageSetup().getPageBorder().getLeft().setLineStyle(val);
		}
	}

	private void handleTopPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Top);
			currentSection.getPageSetup().getPageBorder().getTop().setLineStyle(val);
		}
	}

	private void handleRightPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Right);
			currentSection.getPageSetup().getPageBorder().getRight().setLineStyle(val);
		}
	}
	
	private void handleBottomPageBorderStyleProperty(String value) {
        Section currentSection = currentArea.bodyArea.section;
		String val = getBorderStyle(value);
		if (val != null) {
			currentSection.getPageSetup().getPageBorder().setBorderSide(BorderSide.Bottom);
			currentSection.getPageSetup().getPageBorder().getBottom().setLineStyle(val);
		}
	}

	private void handlePageOrientationProperty(String value) {
		if (value.equalsIgnoreCase("portrait") ||
			value.equalsIgnoreCase("landscape")) {
			Section curSection = currentArea.bodyArea.section;
			boolean val = value.equalsIgnoreCase("landscape") ? true: false; 
			curSection.setIsLandscape(val);
		}
	}
	
	private void handleTargetRegionProperty(String value) {}
	
	private void handleRegionNameProperty(String value) {}
	
	private void handleRegionIdProperty(String value) {}
	
	private void handleImageIndentProperty(String value, Object hint) {
		float val = NumberUtils.parseFloat(value, -1.f);
		if (val < -1.f) {
			return;
		}

		
		Image image = null;
		Stack<PdfElement> contextStack = getContextStack();			
		if (hint != null) {
			MarginInfo marginInfo = null;
			PdfStyleForText pdfStyleForText = (PdfStyleForText)hint;
			if (pdfStyleForText != null) {
				marginInfo = pdfStyleForText.marginInfo;
				if (marginInfo != null) {
					marginInfo.setLeft(val);
					removePropertyFromCloneFormat(pdfStyleForText, "image indent");
				}
			}
		} else {
			if (contextStack.size() == 0) {
				return;
			}
			
			if (contextStack.peek().type.equals(PDF_IMAGE)) {
				image = (Image)(contextStack.peek().pdfElementBase);
				if (image != null) {					
					image.getMargin().setLeft(val);
				}
			}
		}
	}
	
	private void handleImageWidthProperty(String value) {	
		Stack<PdfElement> contextStack = getContextStack();			
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0) {
			return;
		}
		
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			image.getImageInfo().setFixWidth(val);
		}
	}
	
	private void handleImageHeightProperty(String value) {
		Stack<PdfElement> contextStack = getContextStack();			
		int size = contextStack.size();
		if (size == 0) {
			return;
		}
		float val = NumberUtils.parseFloat(value, -1.0f);
		if (val < 0) {
			return;
		}
		
		if (contextStack.peek().type.equals(PDF_IMAGE)) {
			Image image = (Image)contextStack.peek().pdfElementBase;
			image.getImageInfo().setFixHeight(val);
		}
	}
	private void handleImageConstrainProportionsProperty(String value) {}
	
	private void handleImageAlignmentProperty(String value, Object hint) {
		Stack<PdfElement> contextStack = getContextStack();			
		AlignmentType val = getAlignmentType(value);
		if (val == null) {
			return;
		}
		
		// alignment is only applied to an image on the context stack, not through a hint
		if (hint == null) {
			if (contextStack.size() == 0) {
				return;
			}
			
			if (contextStack.peek().type.equals(PDF_IMAGE)) {
				Image image = (Image)(contextStack.peek().pdfElementBase);
				image.getImageInfo().setAlignment(val);
			}
		}		
	}
	
	private void handleLeftImageCropProperty(String value) {}
	
	private void handleRightImageCropProperty(String value) {}
	
	private void handleTopImageCropProperty(String value) {}
	
	private void handleAllImageCropsProperty(String value) {}
	
	private void handleBottomImageCropProperty(String value) {}
	
	private void handleDirectionProperty(String value) {}
	

	private Stack<Formats> formatsStack = new Stack<Formats>();
	
	private class PdfStyleForText {
		TextInfo textInfo = null;
		MarginInfo marginInfo = null;
		Feature formatInfo = null;
		
		public PdfStyleForText(TextInfo textInfo, MarginInfo marginInfo, Feature formatInfo) {
			this.textInfo = textInfo;
			this.marginInfo = marginInfo;
			this.formatInfo = formatInfo.copyFeature();
        }
	}
	
	private class PdfElement {
		private PdfElementBase pdfElementBase = null;
		private String type = null;
		private FormatInfo formatInfo = null;
		public PdfElement(PdfElementBase pdfElementBase,
				FormatInfo formatInfo, String type) {
			this.type = type;
			this.pdfElementBase = pdfElementBase;
			this.formatInfo = formatInfo;
		}
	}
	
	private Area currentArea = new Area();
	private String PDF_TEXT = "pdf text";
	private String PDF_SEGMENT = "pdf segment";
	private String PDF_IMAGE = "pdf image";
}
