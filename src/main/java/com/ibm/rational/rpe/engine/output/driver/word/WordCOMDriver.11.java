package com.ibm.rational.rpe.engine.output.driver.word;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.Style;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;

import java.awt.Color;
import java.util.Stack;

@SuppressWarnings("nls")
public class WordCOMDriver implements IOutputDriver {

	private Document doc = null;
	private DocumentBuilder docBuilder = null;

	// ******** BOOKMARK: START PROPERTIES HANDLERS ********\

	private class HeadingListObj {

		public HeadingListObj(int styleNumber, List list) {
			this.styleNumber = styleNumber;
			this.list = list;
		}

		int styleNumber = -1;
		List list = null;
	}

	private Stack<HeadingListObj> headingsListsStack = new Stack<HeadingListObj>();

	/**
	 * Handles cell left border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo.addProperty(new Property("left border style", new Value("", value)));
		}

	}

	/**
	 * Handles cell bottom border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border style", new Value("", value)));
		}
	}

	/**
	 * Handles cell all borders style property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersStyleProperty(OutputElementType elementType, String value, Object hintObj) {
		int borderStyle = getBorderStyle(value);
		if (borderStyle == -1) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders style", new Value("", value)));
		}
	}

	/**
	 * Handles cell left border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("left border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell bottom border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border width", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border width", new Value("", value)));
		}
	}

	/**
	 * Handles all cell borders width property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersWidthProperty(OutputElementType elementType, String value, Object hintObj) {
		double borderWidth = NumberUtils.parseDouble(value, -1);
		if (borderWidth < 0) {
			return;
		}

		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders width", new Value("", value)));
		}
	}

	/**
	 * Handles cell left border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleLeftCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("left border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell bottom border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleBottomCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("bottom border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell right border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleRightCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("right border color", new Value("", value)));
		}
	}

	/**
	 * Handles cell top border color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleTopCellBorderColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("top border color", new Value("", value)));
		}
	}

	/**
	 * Handles all cell borders color property.
	 * 
	 * @param elementType the output element type.
	 * @param value the property value.
	 */
	private void handleAllCellBordersColorProperty(OutputElementType elementType, String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}
		Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
		if (elementType == OutputElementType.table && formatsStackCurrent.size() > 0) {
			formatsStackCurrent.peek().cellFormatInfo
					.addProperty(new Property("all borders color", new Value("", value)));
		}
	}

	/**
	 * Handles the same style paragraph spacing property.
	 * 
	 * @param value the property value.
	 */
	private void handleSameStyleParagraphSpacingProperty(String value, Object hintObj) {

		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			if (docStyle.getParagraphFormat() == null) {
				return;
			}

			docStyle.getParagraphFormat().setNoSpaceBetweenParagraphsOfSameStyle(!val);
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setNoSpaceBetweenParagraphsOfSameStyle(!val);

			// add the property to the format info
			Stack<Formats> formatsStackCurrent = getCurrentFormatsStack();
			handleParagraphProperty(formatsStackCurrent, "same style paragraph spacing", value);
		}
	}

	/**
	 * Handles keep lines together property.
	 * 
	 * @param value the property value.
	 */
	private void handleKeepLinesTogheterProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setKeepTogether(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3360", null, e, Messages.getInstance()); //$NON-NLS-1$
			}

		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setKeepTogether(val);
		}
	}

	/**
	 * Handles widow/orphan control property.
	 * 
	 * @param value the property value.
	 */
	private void handleWidowOrphanControlProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setWidowControl(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3361", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setWidowControl(val);
		}
	}

	/**
	 * Handles keep with next property.
	 * 
	 * @param value the property value.
	 */
	private void handleKeepWithNextProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getParagraphFormat() == null) {
					return;
				}

				docStyle.getParagraphFormat().setKeepWithNext(val);
			} catch (IllegalStateException e) {
				RPELog.getInstance().logMessage("3362", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			if (docBuilder.getParagraphFormat() == null) {
				return;
			}

			docBuilder.getParagraphFormat().setKeepWithNext(val);
		}
	}

	/**
	 * Handles numbering indent property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingIndentProperty(String value, Object hintObj) {
		double val = NumberUtils.parseDouble(value, 0);

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().setNumberPosition(val);
				}
			} catch (Exception e) {
				throw new OutputException(Messages.getInstance().getMessage("output.word.error"), e); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().setNumberPosition(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3363", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering font color property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingFontColorProperty(String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3364", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3365", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering underline color property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingUnderlineColorProperty(String value, Object hintObj) {
		Color color = getColor(value);
		if (color == null) {
			return;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setUnderlineColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3366", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setUnderlineColor(color);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3367", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	// Maps a heading style identifier (1 to 9) to its heading level, -1 for any other style.
	private int getStyleNumber(int styleIdentifier) {
		if (styleIdentifier == 1) {
			return 1;
		} else if (styleIdentifier == 2) {
			return 2;
		} else if (styleIdentifier == 3) {
			return 3;
		} else if (styleIdentifier == 4) {
			return 4;
		} else if (styleIdentifier == 5) {
			return 5;
		} else if (styleIdentifier == 6) {
			return 6;
		} else if (styleIdentifier == 7) {
			return 7;
		} else if (styleIdentifier == 8) {
			return 8;
		} else if (styleIdentifier == 9) {
			return 9;
		} else {
			return -1;
		}
	}

	/**
	 * Handles numbering restart property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingRestartProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true")) {
			return;
		}

		int styleNumber = -1;

		try {
			Style style = docBuilder.getParagraphFormat().getStyle();
			if (style != null) {
				styleNumber = getStyleNumber(style.getStyleIdentifier());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (styleNumber > 0) {
				if ((headingsListsStack != null) && (headingsListsStack.size() > 0)) {
					HeadingListObj heading1List = headingsListsStack.get(0);
					if ((heading1List != null) && (heading1List.list != null)) {
						List headingListCopy = doc.getLists().addCopy(heading1List.list);

						docBuilder.getListFormat().setList(headingListCopy);

						if (headingsListsStack.size() > 0) {
							HeadingListObj headingList = headingsListsStack.peek();
							if (headingList != null) {
								if (headingList.styleNumber == styleNumber) {
									headingsListsStack.pop();
								}
							}

							headingsListsStack.push(new HeadingListObj(styleNumber, headingListCopy));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles numbering strikethrough property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingStrikethroughProperty(String value, Object hintObj) {
		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					if (value.equalsIgnoreCase("true")) {
						docStyle.getListFormat().getListLevel().getFont().setStrikeThrough(true);
					} else if (value.equalsIgnoreCase("false")) {
						docStyle.getListFormat().getListLevel().getFont().setStrikeThrough(false);
						docStyle.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(false);
					} else if (value.equalsIgnoreCase("double")) {
						docStyle.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(true);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3368", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					if (value.equalsIgnoreCase("true")) {
						docBuilder.getListFormat().getListLevel().getFont().setStrikeThrough(true);
					} else if (value.equalsIgnoreCase("false")) {
						docBuilder.getListFormat().getListLevel().getFont().setStrikeThrough(false);
						docBuilder.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(false);
					} else if (value.equalsIgnoreCase("double")) {
						docBuilder.getListFormat().getListLevel().getFont().setDoubleStrikeThrough(true);
					}
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3369", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering underline property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingUnderlineProperty(String value, Object hintObj) {
		int val = getUnderlineType(value);

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setUnderline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3370", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setUnderline(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3371", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering hidden property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingHiddenProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setHidden(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3372", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setHidden(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3373", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Handles numbering all caps property.
	 * 
	 * @param value the property value.
	 */
	private void handleNumberingAllCapsProperty(String value, Object hintObj) {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			return;
		}

		boolean val = false;
		if (value.equalsIgnoreCase("true")) {
			val = true;
		}

		if (hintObj != null) {
			Style docStyle = (Style) hintObj;
			try {
				if (docStyle.getListFormat() == null) {
					return;
				}

				if (docStyle.getListFormat().getListLevel() != null) {
					docStyle.getListFormat().getListLevel().getFont().setAllCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3374", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		} else {
			try {
				if (docBuilder.getListFormat() == null) {
					return;
				}

				if (docBuilder.getListFormat().getListLevel() != null) {
					docBuilder.getListFormat().getListLevel().getFont().setAllCaps(val);
				}
			} catch (Exception e) {
				RPELog.getInstance().logMessage("3375", null, e, Messages.getInstance()); //$NON-NLS-1$
			}
		}
	}
}
