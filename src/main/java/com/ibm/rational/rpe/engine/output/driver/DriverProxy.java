/*
 * Sends most IOutputDriver calls on to a list of concrete drivers, and keeps the shared
 * OutputSession state up to date before passing them on. That state covers table, row and cell
 * counters, merge-cell and cell-width records, a stack of target regions, a heading-level stack,
 * per-area element stacks, master pages with their headers and footers, and unique renaming of
 * bookmarks, hyperlinks and regions. Each begin call first runs evaluateDriverProxyCommand and
 * then the drivers. Each end call runs the same bookkeeping, then the drivers, then pops the
 * element's region. initializeSession must come first, because it sets the session and driver list
 * that nearly every method uses; startDocument follows, before any element calls.
 */
package com.ibm.rational.rpe.engine.output.driver;

import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.Style;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.StyleManager.StyleObject;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.BookmarkData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.CellWidthData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.ElementData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.HyperlinkData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.MergeCellData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.RegionData;
import com.ibm.rational.rpe.engine.output.plan.OutputSession.TemplateArea;
import com.ibm.rational.rpe.engine.output.render.RenderToken;
import com.ibm.rational.rpe.engine.output.render.node.INodeRenderer;
import com.ibm.rational.rpe.engine.output.utils.FormatInfoEvaluator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

/**
 * Implements IOutputDriver itself, so node renderers called from renderElement receive this proxy
 * as their driver and their output passes through the same bookkeeping.
 */
public class DriverProxy implements IOutputDriver {
	/**
	 * Calls reach drivers in list order. initializeSession replaces this list with the driver
	 * manager's list, and setDrivers replaces it by reference.
	 */
	private List<IOutputDriver> drivers = new ArrayList<IOutputDriver>();
	/**
	 * Stays null until initializeSession, and almost every method dereferences it.
	 */
	private OutputSession session = null;
	/**
	 * Set by startDocument. Bookmark, hyperlink and region records store it so that names from
	 * different templates can be told apart.
	 */
	private Template template = null;
	/**
	 * Evaluates expressions inside a FormatInfo before header and footer elements are rendered.
	 */
	private FormatInfoEvaluator fiEvaluator = new FormatInfoEvaluator();

	/**
	 * Shared source of the random part of the names made by getTempName.
	 */
	private static final Random random = new Random();

	public void setOutput(RPEOutput output) {
		for (IOutputDriver drv : drivers) {
			drv.setOutput(output);
		}
	}

	public List<IOutputDriver> getDrivers() {
		return drivers;
	}

	public void setDrivers(List<IOutputDriver> drivers) {
		this.drivers = drivers;
	}

	/**
	 * Resolves the "style name" property to the FormatInfo registered under that name in the style
	 * manager (filled by saveStyles). Returns null when the format is null, the property is
	 * missing or empty, or no style has that name.
	 */
	private FormatInfo getInheritedFormatInfo(FormatInfo formatInfo) {
		if (formatInfo == null) {
			return null;
		}
		Property propInheritedStyle;
		FormatInfo inheritedFormatInfo = null;

		propInheritedStyle = PropertyUtils.findPropertyDeep(formatInfo, "style name");
		if (propInheritedStyle != null) {
			String styleName = propInheritedStyle.getValue().getRawValue();
			if (styleName != null && styleName.length() != 0) {
				StyleObject styleObject = session.getStyleManager().getStyle(styleName);

				if (styleObject != null) {
					inheritedFormatInfo = styleObject.getFormatInfo();
				}
			}
		}

		return inheritedFormatInfo;
	}

	/**
	 * The cell counter is incremented before determineFormat, so the index used to pick a per-cell
	 * feature is the position of the cell being opened.
	 */
	public void beginCell(FormatInfo format) {
		session.getTableData().incCell();
		Feature feature = determineFormat(format, session.getTableData().getCell());
		// Bookkeeping runs on the selected feature only, not on the full format passed in.
		evaluateDriverProxyCommand(feature, true, OutputElementType.cell);
		// Wraps the chosen feature in a fresh FormatInfo, so the span lookups, the width handling
		// and the drivers all see only that feature.
		FormatInfo formatInfo = new FormatInfo();
		formatInfo.addFeature(feature);
		Property propColMerge;
		Property propRowMerge;
		String rowMergeVal = null;
		String columnMergeVal = null;
		int columnMerge = 0;
		int rowMerge = 0;
		// Span values from the named style are read first. The cell's own "row span" and "col
		// span" values, read next, overwrite them whenever they are present and non-empty.
		FormatInfo inheritedFormatInfo = getInheritedFormatInfo(formatInfo);
		propColMerge = null;
		propRowMerge = null;
		if (inheritedFormatInfo != null) {
			propColMerge = PropertyUtils.findPropertyDeep(inheritedFormatInfo, "col span");
			propRowMerge = PropertyUtils.findPropertyDeep(inheritedFormatInfo, "row span");
			if (propRowMerge != null) {
				rowMergeVal = propRowMerge.getValue().getRawValue();
				if (rowMergeVal != null && rowMergeVal.length() != 0) {
					// A non-numeric span parses to 0, which is later treated like "not set".
					rowMerge = NumberUtils.parseInt(propRowMerge.getValue().getRawValue(), 0);
				}
			}
			if (propColMerge != null) {
				columnMergeVal = propColMerge.getValue().getRawValue();
				if (columnMergeVal != null && columnMergeVal.length() != 0) {
					columnMerge = NumberUtils.parseInt(propColMerge.getValue().getRawValue(), 0);
				}
			}
		}
		propColMerge = PropertyUtils.findPropertyDeep(formatInfo, "col span");
		propRowMerge = PropertyUtils.findPropertyDeep(formatInfo, "row span");
		if (propRowMerge != null) {
			rowMergeVal = propRowMerge.getValue().getRawValue();
			if (rowMergeVal != null && rowMergeVal.length() != 0) {
				rowMerge = NumberUtils.parseInt(rowMergeVal, 0);
			}
		}
		if (propColMerge != null) {
			columnMergeVal = propColMerge.getValue().getRawValue();
			if (columnMergeVal != null && columnMergeVal.length() != 0) {
				columnMerge = NumberUtils.parseInt(columnMergeVal, 0);
			}
		}
		// Inherited spans are recorded only when the cell's own format has at least one span
		// property.
		if (propColMerge != null || propRowMerge != null) {
			boolean mustHandle = true;
			// Any mix of 0 and 1 describes a single ordinary cell, so no merge record is needed.
			// Example: row span 1 with col span 0 is skipped, while row span 2 with col span 0 is
			// recorded.
			if (rowMerge == 0 && columnMerge == 0) {
				mustHandle = false;
			} else if (rowMerge == 0 && columnMerge == 1) {
				mustHandle = false;
			} else if (rowMerge == 1 && columnMerge == 0) {
				mustHandle = false;
			} else if (rowMerge == 1 && columnMerge == 1) {
				mustHandle = false;
			}
			if (mustHandle) {
				// Both values being zero was ruled out above, so at most one is zero here, and it
				// becomes 1. Example: row span 2 with col span 0 is recorded as 2 rows by 1
				// column. Col span 3 with row span 0 becomes 1 by 3.
				if (rowMerge == 0) {
					rowMerge = 1;
				} else if (columnMerge == 0) {
					columnMerge = 1;
				}
				// The record is keyed by the current table, row and cell indices. endTable later
				// removes the records of the table it closes.
				MergeCellData newMergeCellData = session.createMergeCellData(session.getTableData().getTable(), session
						.getTableData().getRow(), session.getTableData().getCell(), rowMerge, columnMerge, format);
				session.getMergeCellDataList().add(newMergeCellData);
			}
		}
		// Runs after span handling and before the drivers, so the width record exists when drivers
		// start the cell.
		handleCellWidth(formatInfo);
		for (IOutputDriver drv : drivers) {
			drv.beginCell(formatInfo);
		}
	}

	/**
	 * Keeps the largest positive width seen for each pair of table index and cell index in the
	 * session's cell-width array. Missing, empty or non-numeric widths parse to -1 and are
	 * ignored, as is 0. Example: widths 100, then 150, then 80 for table 1, cell 2 leave a single
	 * record of 150.
	 */
	private void handleCellWidth(FormatInfo format) {
		if (format == null) {
			return;
		}
		Property propCellWidth;
		int curTableIndex;
		int curCellIndex;
		int width = -1;

		propCellWidth = PropertyUtils.findPropertyDeep(format, "cell width");
		if (propCellWidth != null) {
			String value = propCellWidth.getValue().getRawValue();
			if (value != null && value.length() != 0) {
				width = NumberUtils.parseInt(value, -1);
			}
		}

		// All records are scanned, so if the array ever held duplicates for the same table and
		// cell, each of them would be widened.
		if (width > 0) {
			curTableIndex = session.getTableData().getTable();
			curCellIndex = session.getTableData().getCell();

			boolean tableFound = false;
			boolean cellFound = false;
			for (Object item : session.getCellWidthDataArray()) {
				CellWidthData cellWidthData = (CellWidthData) item;
				if (cellWidthData.getTableIndex() == curTableIndex) {
					tableFound = true;
					if (cellWidthData.getColIndex() == curCellIndex) {
						cellFound = true;
						if (width > cellWidthData.getWidth()) {
							cellWidthData.setWidth(width);
						}
					}
				}
			}
			// Equivalent to no record having both this table and this cell index, so a new record
			// is added in that case only.
			if (!tableFound || (tableFound && !cellFound)) {
				session.getCellWidthDataArray()
						.add(session.createCellWidthData(width, curTableIndex, curCellIndex));
			}
		}
	}

	/**
	 * Columns only update proxy state; beginColumn and endColumn forward nothing to the drivers.
	 */
	public void beginColumn(int weight, FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.column);
	}

	public void beginList(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.list);
		for (IOutputDriver drv : drivers) {
			drv.beginList(format);
		}
	}

	public void beginParagraph(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.paragraph);
		for (IOutputDriver drv : drivers) {
			drv.beginParagraph(format);
		}
	}

	/**
	 * Like beginCell, it increments the row counter first and picks the feature for this row
	 * index. Rows get no span or width handling.
	 */
	public void beginRow(FormatInfo format) {
		session.getTableData().incRow();
		Feature feature = determineFormat(format, session.getTableData().getRow());
		evaluateDriverProxyCommand(feature, true, OutputElementType.row);

		FormatInfo formatInfo = new FormatInfo();
		formatInfo.addFeature(feature);
		for (IOutputDriver drv : drivers) {
			drv.beginRow(formatInfo);
		}
	}

	public void beginTable(FormatInfo format) {
		// Table data starts the new table before the bookkeeping, so row and cell counters used
		// inside the table belong to it.
		session.getTableData().beginTable();

		evaluateDriverProxyCommand(format, true, OutputElementType.table);
		for (IOutputDriver drv : drivers) {
			drv.beginTable(format);
		}
	}

	public void endCell(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.cell);
		for (IOutputDriver drv : drivers) {
			drv.endCell(format);
		}
		// The region pop comes after the drivers, so drivers still write the end of the element
		// into its target region. The same ordering is used by the other end methods.
		handleRegionContextForEndTags(format);
	}

	public void endColumn(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.column);
	}

	public void endList(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.list);
		for (IOutputDriver drv : drivers) {
			drv.endList(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void endParagraph(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.paragraph);
		for (IOutputDriver drv : drivers) {
			drv.endParagraph(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void endRow(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.row);
		for (IOutputDriver drv : drivers) {
			drv.endRow(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void endTable(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.table);
		for (IOutputDriver drv : drivers) {
			drv.endTable(format);
		}

		// The table number is taken from the size of the table data's data collection, read before
		// endTable shrinks it. The backward scan removes trailing records for that table and stops
		// at the first record of another table. Records of an inner table were added later and
		// were already removed when that table ended.
		int curTable = session.getTableData().data.size();
		// remove all mergeCell from the mergeCell list from this table
		for (int i = session.getMergeCellDataList().size() - 1; i >= 0; i--) {
			MergeCellData data = session.getMergeCellDataList().get(i);
			if (data.getTable() != curTable) {
				break;
			}
			session.getMergeCellDataList().remove(i);
		}
		// Width records are cleared only when getTable() reports 1. Widths gathered from other
		// table levels stay in place until then.
		if (session.getTableData().getTable() == 1) {
			session.getCellWidthDataArray().clear();
		}
		// Called after the cleanup, because the cleanup needs the index of the table being closed.
		session.getTableData().endTable();
		handleRegionContextForEndTags(format);
	}

	/**
	 * The proxy reports a fixed score of 0.
	 */
	public int getScore() {
		return 0;
	}

	public void endDocument() {
		setTargetRegion(null, false);

		for (IOutputDriver drv : drivers) {
			drv.endDocument();
		}
	}

	/**
	 * Registers in the style manager, under the style's id, each template style that has a
	 * FormatInfo, a non-null id and no "style location" property. The style type is null when
	 * there is no "style type" property. It is "paragraph" only when that property exists but its
	 * raw value is null.
	 */
	private void saveStyles(Template template) {
		if (template.getStyles() == null) {
			return;
		}
		for (Style style : template.getStyles()) {
			FormatInfo formatInfo = style.getFormatInfo();

			if (formatInfo == null) {
				continue;
			}
			Property styleLocation = PropertyUtils.findPropertyDeep(formatInfo, "style location");
			if (styleLocation == null) {
				String styleName = null;
				String styleType = null;
				styleName = style.getId();
				if (styleName == null) {
					continue;
				} else {
					Property propStyleType = PropertyUtils.findPropertyDeep(formatInfo, "style type");
					if (propStyleType != null) {
						styleType = propStyleType.getValue().getRawValue();
						if (styleType == null) {
							styleType = "paragraph";
						}
					}
					session.getStyleManager().addStyle(styleName, styleType, formatInfo);
				}
			}
		}
	}

	/**
	 * Steps run in this order: the template is stored; the template counter is incremented
	 * (putHyperlink checks whether it equals 1); styles are registered; the master-page map and
	 * current name are reset, so pages from an earlier template do not carry over; the drivers
	 * start; master pages are loaded and region areas are created.
	 */
	public void startDocument(Template template) {
		this.template = template;
		session.incTemplateNr();
		saveStyles(template);

		session.getMasterPages().clear();
		session.setCurrentMasterPageName("");
		for (IOutputDriver drv : drivers) {
			drv.startDocument(template);
		}
		evaluateMasterPages(template);
		// Regions must have template areas, and be registered with the drivers, before any element
		// that targets them is rendered.
		evaluateTemplateStructure(template.getContent().getElements());
	}

	public void beginListDetail(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.list_detail);
		for (IOutputDriver drv : drivers) {
			drv.beginListDetail(format);
		}
	}

	public void endListDetail(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.list_detail);
		for (IOutputDriver drv : drivers) {
			drv.endListDetail(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginImage(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.image);
		for (IOutputDriver drv : drivers) {
			drv.beginImage(format);
		}
	}

	public void beginOle(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.ole);
		for (IOutputDriver drv : drivers) {
			drv.beginOle(format);
		}
	}

	public void endImage(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.image);
		for (IOutputDriver drv : drivers) {
			drv.endImage(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void endOle(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.ole);
		for (IOutputDriver drv : drivers) {
			drv.endOle(format);
		}
		handleRegionContextForEndTags(format);
	}

	/**
	 * Passed through unchanged, with no bookkeeping.
	 */
	public void putOle(String path, FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.putOle(path, format);
		}
	}

	public void beginHyperlink(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.hyperlink);
		for (IOutputDriver drv : drivers) {
			drv.beginHyperlink(format);
		}
	}

	public void endHyperlink(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.hyperlink);
		for (IOutputDriver drv : drivers) {
			drv.endHyperlink(format);
		}
		handleRegionContextForEndTags(format);
	}

	/**
	 * When the session asks for unique hyperlinks, each internal link target is rewritten to a
	 * generated bookmark name. The lookup tries, in order: an existing bookmark with the same
	 * original name; then an earlier hyperlink with that name; and failing both, a fresh name.
	 * Every internal link is recorded, so a later putBookmark with the same original name can
	 * adopt the chosen name.
	 */
	public void putHyperlink(String url, FormatInfo format) {
		String modifiedUrl = url;
		if (session.hasUniqueHyperlinks()) {
			Property propInternal = PropertyUtils.findPropertyDeep(format, "internal");
			String internal = null;
			if (propInternal != null) {
				if (propInternal.getValue() != null) {
					internal = propInternal.getValue().getRawValue();
				}
			}
			// Only the exact string "true" marks a link as internal. External links and empty URLs
			// reach the drivers unchanged.
			if (internal != null && internal.equals("true")) {
				if (url.length() != 0) {
					Property propLocal = PropertyUtils.findPropertyDeep(format, "local");

					boolean isLocalHyperlink = false;
					if (propLocal != null && propLocal.getValue() != null) {
						String localHyperlink = propLocal.getValue().getRawValue();
						if (localHyperlink != null && localHyperlink.length() != 0
								&& localHyperlink.equalsIgnoreCase("true")) {
							isLocalHyperlink = true;
						}
					}

					boolean bmkFound = false;
					for (BookmarkData bookmarkData : session.getBookmarkDataArray()) {
						if (bookmarkData.originalBkmName.equals(url)) {
							// Reduces to: the link is not local, or the bookmark came from the
							// current template.
							if ((bookmarkData.template.equals(template) && isLocalHyperlink)||(!isLocalHyperlink)) {
								modifiedUrl = bookmarkData.newBkmName;
								bmkFound = true;
								break;
							}
						}
					}

					if (!bmkFound) {
						boolean similarHyperlinkFound = false;
						for (HyperlinkData hyperlinkData : session.getHyperlinkDataArray()) {
							if (hyperlinkData.originalBkmName.equals(url)) {
								// A non-local link reuses the name of any earlier link with the
								// same target. A local link reuses one only from the same
								// template, and only when the earlier link was also local or this
								// is the first template of the session.
								if (!isLocalHyperlink
										|| (isLocalHyperlink && hyperlinkData.template.equals(template) && hyperlinkData.isLocal)
										|| (isLocalHyperlink && hyperlinkData.template.equals(template) && (session.getTemplateNr()==1))) {
									modifiedUrl = hyperlinkData.newBkmName;
									similarHyperlinkFound = true;
									break;
								}
							}
						}
						if (!similarHyperlinkFound) {
							// Example: target "sec1" with no match becomes "sec1_" followed by the
							// value from getTempName.
							modifiedUrl = url + "_" + getTempName();
						}
					}

					// Recorded even when a name was reused. A bookmark already found is flagged,
					// so putBookmark will not pick this record as pending.
					HyperlinkData hyperlinkData = session.createHyperlinkData(template, url, modifiedUrl, isLocalHyperlink);
					if (bmkFound) {
						hyperlinkData.bookmarkFound = true;
					}
					session.getHyperlinkDataArray().add(hyperlinkData);
				}
			}
		}
		for (IOutputDriver drv : drivers) {
			drv.putHyperlink(modifiedUrl, format);
		}
	}

	public void beginBookmark(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.bookmark);
		for (IOutputDriver drv : drivers) {
			drv.beginBookmark(format);
		}
	}

	public void endBookmark(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.bookmark);
		for (IOutputDriver drv : drivers) {
			drv.endBookmark(format);
		}
		handleRegionContextForEndTags(format);
	}

	/**
	 * Gives each bookmark its output name. Unlike putHyperlink, this renaming does not depend on
	 * hasUniqueHyperlinks. A pending hyperlink with the same original name supplies the name, so
	 * earlier links point at this bookmark. A local link counts only from the current template; a
	 * non-local link counts from any template. Without a match, a fresh name is generated.
	 */
	public void putBookmark(String name, FormatInfo format) {
		boolean hyperlinkFound = false;
		String modifiedName = "";
		for (HyperlinkData hyperlinkData : session.getHyperlinkDataArray()) {
			if (hyperlinkData.originalBkmName.equals(name) && !hyperlinkData.bookmarkFound) {
				// A local hyperlink from another template does not match, and the search moves on
				// to later records.
				if (hyperlinkData.template.equals(template) && hyperlinkData.isLocal) {
					modifiedName = hyperlinkData.newBkmName;
					hyperlinkFound = true;
					break;
				} else if (!hyperlinkData.isLocal) {
					modifiedName = hyperlinkData.newBkmName;
					hyperlinkFound = true;
					break;
				}
			}
		}

		if (hyperlinkFound) {
			boolean anotherBookmarkWithSameNameExists = false;
			for (BookmarkData bookmarkData : session.getBookmarkDataArray()) {
				if (bookmarkData.template.equals(template) && bookmarkData.originalBkmName.equals(name)) {
					anotherBookmarkWithSameNameExists = true;
					break;
				}
			}

			// A second bookmark with the same original name in the same template gets a fresh
			// name, so bookmark names stay distinct. Any links already bound keep the first name.
			if (anotherBookmarkWithSameNameExists) {
				modifiedName = name + "_" + getTempName();
			}

		} else {
			modifiedName = name + "_" + getTempName();
		}

		BookmarkData bookmarkData = session.createBookmarkData(template, name, modifiedName);
		session.getBookmarkDataArray().add(bookmarkData);
		// Every pending hyperlink with this original name is marked as resolved, including ones
		// that were not the match, so later bookmarks with this name do not reuse their names.
		for (HyperlinkData hyperlinkData : session.getHyperlinkDataArray()) {
			if (hyperlinkData.originalBkmName.equals(name) && !hyperlinkData.bookmarkFound) {
				hyperlinkData.bookmarkFound = true;
			}
		}
		for (IOutputDriver drv : drivers) {
			drv.putBookmark(modifiedName, format);
		}
	}

	/**
	 * Paths starting with "resources" and paths to existing local files are used as they are. Any
	 * other path is treated as a URL, and the file is downloaded to the path returned by
	 * FileUtils.downloadFile.
	 */
	public void putImage(String path, FormatInfo format) {

		String imgpath = path;
		boolean isValid = true;

		if (path.indexOf("resources") != 0) {
			File tmp = new File(path);
			if (!tmp.exists()) {
				try {
					imgpath = FileUtils.downloadFile(new URL(path));
				} catch (MalformedURLException e) {
					// On a bad URL or a failed download, the original path is logged and the image
					// is dropped for every driver.
					RPELog.getInstance().logMessage("3293", new String[] { imgpath, e.getMessage() }, e,
							Messages.getInstance());
					isValid = false;
				} catch (IOException e) {

					RPELog.getInstance().logMessage("3294", new String[] { imgpath }, e, Messages.getInstance());
					isValid = false;
				}
			}
		}
		if (isValid) {
			for (IOutputDriver drv : drivers) {
				drv.putImage(imgpath, format);
			}
		}
	}

	public void putText(String val, FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.putText(val, format);
		}
	}

	public void beginText(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.text);
		for (IOutputDriver drv : drivers) {
			drv.beginText(format);
		}
	}

	public void endText(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.text);
		for (IOutputDriver drv : drivers) {
			drv.endText(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginTableOfContents(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.table_of_contents);
		// The counter is incremented after the bookkeeping but before the drivers, so drivers see
		// the index of this table of contents. The same holds for the tables of figures and tables
		// of tables below.
		session.incTableOfContentsIndex();
		for (IOutputDriver drv : drivers) {
			drv.beginTableOfContents(format);
		}
	}

	public void endTableOfContents(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.table_of_contents);
		for (IOutputDriver drv : drivers) {
			drv.endTableOfContents(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginTableOfFigures(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.table_of_figures);
		session.incTableOfFiguresIndex();
		for (IOutputDriver drv : drivers) {
			drv.beginTableOfFigures(format);
		}
	}

	public void endTableOfFigures(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.table_of_figures);
		for (IOutputDriver drv : drivers) {
			drv.endTableOfFigures(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginTableOfTables(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.table_of_tables);
		session.incTableOfTablesIndex();
		for (IOutputDriver drv : drivers) {
			drv.beginTableOfTables(format);
		}
	}

	public void endTableOfTables(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.table_of_tables);
		for (IOutputDriver drv : drivers) {
			drv.endTableOfTables(format);
		}
		handleRegionContextForEndTags(format);
	}

	/**
	 * Works out a heading level from "style name": a numeric name is used as is, and names
	 * "Heading1" to "Heading9" map to 1 to 9; the session's heading level offset is then added.
	 * Example: "Heading2" with offset 1 gives level 3, which is pushed on begin and popped on end.
	 * A name such as "Normal" parses to 0, matches no heading name, and marks the element as not a
	 * heading.
	 */
	private void calculateHeadingContext(Feature format, boolean start) {
		int styleNumber;

		Property propInheritedStyle = PropertyUtils.findPropertyDeep(format, "style name");
		if (propInheritedStyle != null) {
			String styleName = propInheritedStyle.getValue().getRawValue();
			if (styleName != null && styleName.length() != 0) {
				styleNumber = NumberUtils.parseInt(styleName, 0);

				// A numeric name that is zero or negative falls back to the heading-name check.
				if (styleNumber <= 0) {
					for (int i = 1; i < 10; i++) {
						if (styleName.equals("Heading" + String.valueOf(i))) {
							styleNumber = i;
							styleNumber += session.getHeadingLevelOffset();
							break;
						}
					}
				} else {
					styleNumber += session.getHeadingLevelOffset();
				}

				// An offset can push the level to zero or below, and then the element is not
				// treated as a heading.
				if (styleNumber > 0) {
					if (start) {
						session.getHeadingContext().push(styleNumber);
					} else {
						// On end, the top entry is popped whatever its value, with a guard against
						// an empty stack.
						if (session.getHeadingContext().size() > 0) {
							session.getHeadingContext().pop();
						}
					}
					session.setCurrentElementIsHeading(true);
				} else {
					session.setCurrentElementIsHeading(false);
				}
			} else {
				session.setCurrentElementIsHeading(false);
			}
		} else {
			session.setCurrentElementIsHeading(false);
		}
	}

	/**
	 * Common bookkeeping for every begin and end call. The order of steps matters: the heading
	 * level offset is applied; on end, the new-line flag is set; the target region is resolved; on
	 * begin, a master page is applied; the heading context is updated; an ElementData is pushed or
	 * popped on the current zone's stack.
	 */
	private void evaluateDriverProxyCommand(Feature featureFormat, boolean start, OutputElementType elementType) {
		Property prop;

		prop = PropertyUtils.findPropertyDeep(featureFormat, "heading level offset");
		if (prop != null) {
			if (prop.getValue() != null) {
				int value = NumberUtils.parseInt(prop.getValue().getRawValue(), 0);
				// The offset is subtracted on end, so it applies only inside the element. Example:
				// offset 2 adds 2 at begin and adds -2 at end.
				if (!start) {
					value = -value;
				}
				session.offsetHeadingLevel(value);
			}
		}
		if (!start) {
			calculateNewLineAfterCurrentElement(elementType);
		}
		// The region is resolved before the master page, so header and footer stacks are attached
		// to the template area of the region just entered.
		calculateTargetRegion(featureFormat, start);
		if (start) {
			calculateMasterPage(featureFormat);
		}
		calculateHeadingContext(featureFormat, start);

		// A region name with no registered area returns null, and the main area is used instead.
		TemplateArea currentTemplateArea = getCurrentTemplateArea();
		if (currentTemplateArea == null) {
			currentTemplateArea = session.getMainTemplateArea();
		}

		if (currentTemplateArea != null) {
			// The stack is chosen by the area's current zone: "body" normally, or "header" or
			// "footer" while setMasterPage writes page content.
			@SuppressWarnings("unchecked")
			Stack<ElementData> elementsStack = currentTemplateArea.getElementsStackMap().get(
					currentTemplateArea.getCurrentZone());
			if (elementsStack != null) {
				if (start) {
					elementsStack.push(session.createElementData(elementType, featureFormat));
				} else {
					if (elementsStack.size() > 0) {
						// The element being closed is kept as the session's last element before it
						// is popped.
						session.setLastElement(elementsStack.peek());
						elementsStack.pop();
					}
				}
			}
		}
	}

	/**
	 * Sets the new-line flag after block-like elements (tables, images, paragraphs, breaks,
	 * regions and the three kinds of tables of contents). The flag is cleared after any other
	 * element, including the unknown type used by indents.
	 */
	private void calculateNewLineAfterCurrentElement(OutputElementType elementType) {
		if (elementType.equals(OutputElementType.table) || elementType.equals(OutputElementType.image)
				|| elementType.equals(OutputElementType.paragraph) || elementType.equals(OutputElementType.page_break)
				|| elementType.equals(OutputElementType.section_break) || elementType.equals(OutputElementType.region)
				|| elementType.equals(OutputElementType.table_of_contents)
				|| elementType.equals(OutputElementType.table_of_tables)
				|| elementType.equals(OutputElementType.table_of_figures)) {
			session.setNewLine(true);
		} else {
			session.setNewLine(false);
		}
	}

	/**
	 * Pops the region pushed by calculateTargetRegion for an element that has a non-empty "target
	 * region". The guard against an empty stack keeps an unmatched end from throwing.
	 */
	private void handleRegionContextForEndTags(Feature featureFormat) {
		String regionName;

		Property property = PropertyUtils.findPropertyDeep(featureFormat, "target region");
		if (property != null) {
			regionName = property.getValue().getRawValue();
			if (regionName != null && regionName.length() != 0) {
				if (!session.getRegionContext().empty()) {
					session.getRegionContext().pop();
				}
			}
		}
	}

	/**
	 * Tells every driver which region output should go to. With unique regions, the first renamed
	 * region with a matching original name is the fallback, and a record from the current template
	 * (compared by identity) is preferred. On begin, the name is pushed; it counts as a new region
	 * when the stack is empty or its top differs. Example: with stack ["A"], target "A" gives
	 * newRegion false, while target "B" gives true and the stack becomes ["A","B"].
	 */
	private void calculateTargetRegion(Feature featureFormat, boolean start) {
		Property property;
		String regionName = null;
		String regionNewName = null;
		String prevRegion = null;
		boolean newRegion = false;

		property = PropertyUtils.findPropertyDeep(featureFormat, "target region");
		if (property != null) {
			regionName = property.getValue().getContent().toString();
		}

		if (regionName != null && regionName.length() != 0) {
			if (session.hasUniqueRegions()) {
				for (RegionData regionData : session.getRegionDataArray()) {
					if (regionData.originalName.equals(regionName)) {
						if (regionNewName == null) {
							regionNewName = regionData.newName;
						}
						if (regionData.template == template) {
							regionNewName = regionData.newName;
							break;
						}
					}
				}
			}

			if (regionNewName != null && regionNewName.length() != 0) {
				regionName = regionNewName;
			}

			if (start) {
				if (session.getRegionContext().size() > 0) {
					prevRegion = session.getRegionContext().peek();
					if (!prevRegion.equals(regionName)) {
						newRegion = true;
					}
				} else {
					newRegion = true;
				}

				session.getRegionContext().push(regionName);
			}
		} else {
			if (session.getRegionContext().size() > 0) {
				regionName = session.getRegionContext().peek();
			}
		}

		for (IOutputDriver drv : drivers) {
			drv.setTargetRegion(regionName, newRegion);
		}
	}

	/**
	 * An explicit "masterpage" property wins. Page change is forced only by the exact string
	 * "true". Without a master page property, the current master page is applied only while the
	 * first-page flag is still set.
	 */
	private void calculateMasterPage(Feature featureFormat) {
		Property propName = PropertyUtils.findPropertyDeep(featureFormat, "masterpage");
		Property propForce = PropertyUtils.findPropertyDeep(featureFormat, "force page change");

		boolean forceChange = false;

		if (propForce != null) {
			if (propForce.getValue() != null) {
				forceChange = propForce.getValue().getRawValue().equals("true");
			}
		}

		if (propName != null) {
			if (propName.getValue() != null) {
				setMasterPage(propName.getValue().getRawValue(), forceChange);
				return;
			}
		}
		if (session.isFirstPage()) {
			setMasterPage(session.getCurrentMasterPageName(), false);
		}
	}

	public void beginRegion(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.region);
		for (IOutputDriver drv : drivers) {
			drv.beginRegion(format);
		}
	}

	public void endRegion(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.region);
		for (IOutputDriver drv : drivers) {
			drv.endRegion(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void registerRegion(String string) {
		for (IOutputDriver drv : drivers) {
			drv.registerRegion(string);
		}
	}

	public void handleProperty(OutputElementType element, String expression, String value, Object hint) {
		for (IOutputDriver drv : drivers) {
			drv.handleProperty(element, expression, value, hint);
		}
	}

	/**
	 * Does nothing. Drivers receive region changes directly from calculateTargetRegion.
	 */
	public void setTargetRegion(String id, boolean newRegion) {
	}

	/**
	 * Renders one template element of a master-page header or footer through its node renderer,
	 * passing this proxy as the driver, and then renders the children in order. The element is
	 * skipped only when its condition evaluates to "false", ignoring case. A condition that fails
	 * to evaluate is logged and the element is rendered anyway.
	 */
	private void renderElement(Element element) {
		if (element.getCondition() != null) {
			// evaluate condition
			IExpression condition = element.getCondition();
			Value val = null;
			try {
				val = session.getEvaluator().evaluate(condition, session.getContext());
			} catch (RPEException e) {
				RPELog.getInstance().logMessage("3292", null, e, Messages.getInstance());
			}

			if (val != null && val.getRawValue().equalsIgnoreCase("false")) {
				// skip element
				return;
			}
		}

		FormatInfo format = element.getFormatInfo();
		IExpression content = element.getContent();

		String tag = element.getTag();
		INodeRenderer nodeRenderer = session.getNodeRendererManager().getNodeRenderer(tag);
		// An unknown tag aborts rendering with an OutputException.
		if (nodeRenderer == null) {
			throw new OutputException(Messages.getInstance().getMessage("engine.driver.unknown_template_element",
					new String[] { tag }));
		}

		FormatInfo evfi = null;
		// If format evaluation fails, the unevaluated format is used so rendering can go on.
		try {
			evfi = fiEvaluator.evaluateFormatInfo(format, session.getEvaluator(), session.getContext());
		} catch (RPEException e) {
			evfi = format;
		}
		nodeRenderer.begin(tag, evfi, this);

		if (content != null) {
			Value value = null;
			try {
				value = session.getEvaluator().evaluate(content, session.getContext());
			} catch (RPEException e) {
				RPELog.getInstance().logMessage("3295", null, e, Messages.getInstance());
			}
			// A failed or null content evaluation still calls render, with a Value built from
			// empty strings.
			if (value == null) {
				value = new Value("", "");
			}

			Feature sourceContext = null;
			sourceContext = session.getContext().getSourceContext().get("");

			RenderToken token = new RenderToken(value, evfi, session.getMetadata(), sourceContext);

			nodeRenderer.render(token, this, session.getValueRendererManager());
		}
		// Children are rendered after this element's content and before nodeRenderer.end, so they
		// nest inside it.
		for (Element childelement : element.getElements()) {
			renderElement(childelement);
		}

		nodeRenderer.end(tag, evfi, this);
	}

	/**
	 * Renders only the children. The header or footer element itself is wrapped by begin and end
	 * page header or footer calls in the callers.
	 */
	private void writeHeaderFooterContent(Element masterPageElement) {
		for (Element element : masterPageElement.getElements()) {
			renderElement(element);
		}
	}

	/**
	 * Chooses which footer to write. An empty new footer flagged "same as previous" with "true"
	 * takes the nearest earlier footer in the master-page flow that has children or is not
	 * flagged. The search stops with the new footer at a page with no footer. Flow names missing
	 * from the map are skipped. Example: with flow [A, B], where B's footer is empty and flagged
	 * and A's footer has content, A's footer is used.
	 */
	private Element getCorrectFooter(Element newFooter) {
		if (currentElementIsEmpty(newFooter)) {
			FormatInfo newFooterFormatInfo = newFooter.getFormatInfo();
			if (newFooterFormatInfo != null) {
				Property propSameAsPrevious = PropertyUtils.findPropertyDeep(newFooterFormatInfo, "same as previous");
				if (propSameAsPrevious != null) {
					String value = propSameAsPrevious.getValue().getRawValue();
					if (value != null && value.length() != 0) {
						if (value.equals("true")) {
							List<String> masterPagesFlow = session.getMasterPagesFlow();
							if (masterPagesFlow.size() > 0) {
								for (int i = masterPagesFlow.size() - 1; i >= 0; i--) {
									String masterPageName = masterPagesFlow.get(i);
									MasterPage masterPage = session.getMasterPages().get(masterPageName);
									if (masterPage != null) {
										Element footer = masterPage.getFooter();
										if (footer == null) {
											return newFooter;
										} else {
											if (!currentElementIsEmpty(footer)) {
												return footer;
											} else {
												FormatInfo format = footer.getFormatInfo();
												if (format == null) {
													return footer;
												} else {
													Property prop = PropertyUtils.findPropertyDeep(format,
															"same as previous");
													if (prop == null) {
														return footer;
													} else {
														String valProp = prop.getValue().getRawValue();
														if (valProp == null || valProp.length() == 0) {
															return footer;
														} else {
															if (!valProp.equals("true")) {
																return footer;
															}
														}
													}
												}
											}
										}
									}
								}
								return newFooter;
							}
						}
					}
				}
			}
		}
		return newFooter;
	}

	/**
	 * Writes the chosen footer between beginPageFooter and endPageFooter. An ElementData for the
	 * footer is pushed on the current zone's stack, so elements rendered inside see it as their
	 * parent, and it is popped before endPageFooter.
	 */
	private void writeMasterPageFooter(Element footer) {
		Element correctFooter = getCorrectFooter(footer);
		FormatInfo evfi = null;
		try {
			evfi = fiEvaluator.evaluateFormatInfo(correctFooter.getFormatInfo(), session.getEvaluator(),
					session.getContext());
		} catch (RPEException e) {
			evfi = correctFooter.getFormatInfo();
		}
		TemplateArea currentTemplateArea = getCurrentTemplateArea();

		@SuppressWarnings("unchecked")
		Stack<ElementData> elementsStack = null;

		if (currentTemplateArea != null) {
			elementsStack = currentTemplateArea.getElementsStackMap().get(
					currentTemplateArea.getCurrentZone());
			if (elementsStack != null) {
				elementsStack.push(session.createElementData(OutputElementType.footer, evfi));
			}
		}
		beginPageFooter(evfi);
		writeHeaderFooterContent(correctFooter);

		if (elementsStack != null) {
			if (elementsStack.size() > 0) {
				elementsStack.pop();
			}
		}
		endPageFooter(evfi);
	}

	/**
	 * Same selection rule as getCorrectFooter, applied to headers: an empty header flagged "same
	 * as previous" reuses the nearest earlier header that has content or is not flagged.
	 */
	private Element getCorrectHeader(Element newHeader) {
		if (currentElementIsEmpty(newHeader)) {
			FormatInfo newHeaderFormatInfo = newHeader.getFormatInfo();
			if (newHeaderFormatInfo != null) {
				Property propSameAsPrevious = PropertyUtils.findPropertyDeep(newHeaderFormatInfo, "same as previous");
				if (propSameAsPrevious != null) {
					String value = propSameAsPrevious.getValue().getRawValue();
					if (value != null && value.length() != 0) {
						if (value.equals("true")) {
							List<String> masterPagesFlow = session.getMasterPagesFlow();
							if (masterPagesFlow.size() > 0) {
								for (int i = masterPagesFlow.size() - 1; i >= 0; i--) {
									String masterPageName = masterPagesFlow.get(i);
									MasterPage masterPage = session.getMasterPages().get(masterPageName);
									if (masterPage != null) {
										Element header = masterPage.getHeader();
										if (header == null) {
											return newHeader;
										} else {
											if (!currentElementIsEmpty(header)) {
												return header;
											} else {
												FormatInfo format = header.getFormatInfo();
												if (format == null) {
													return header;
												} else {
													Property prop = PropertyUtils.findPropertyDeep(format,
															"same as previous");
													if (prop == null) {
														return header;
													} else {
														String valProp = prop.getValue().getRawValue();
														if (valProp == null || valProp.length() == 0) {
															return header;
														} else {
															if (!valProp.equals("true")) {
																return header;
															}
														}
													}
												}
											}
										}
									}
								}
								return newHeader;
							}
						}
					}
				}
			}
		}
		return newHeader;
	}

	/**
	 * Treats a null element, a null child list and an empty child list alike as empty.
	 */
	private boolean currentElementIsEmpty(Element element) {
		boolean isEmpty = true;
		if (element != null) {
			List<Element> elements = element.getElements();

			if (elements != null) {
				if (elements.size() != 0) {
					isEmpty = false;
				}
			}
		}
		return isEmpty;
	}

	/**
	 * Header counterpart of writeMasterPageFooter, with the same push, render, pop order around
	 * beginPageHeader and endPageHeader.
	 */
	private void writeMasterPageHeader(Element header) {
		Element correctHeader = getCorrectHeader(header);
		FormatInfo evfi = null;
		try {
			evfi = fiEvaluator.evaluateFormatInfo(correctHeader.getFormatInfo(), session.getEvaluator(),
					session.getContext());
		} catch (RPEException e) {
			evfi = correctHeader.getFormatInfo();
		}
		TemplateArea currentTemplateArea = getCurrentTemplateArea();

		@SuppressWarnings("unchecked")
		Stack<ElementData> elementsStack = null;

		if (currentTemplateArea != null) {
			elementsStack = currentTemplateArea.getElementsStackMap().get(
					currentTemplateArea.getCurrentZone());
			if (elementsStack != null) {
				elementsStack.push(session.createElementData(OutputElementType.header, evfi));
			}
		}
		beginPageHeader(evfi);
		writeHeaderFooterContent(correctHeader);

		if (elementsStack != null) {
			if (elementsStack.size() > 0) {
				elementsStack.pop();
			}
		}
		endPageHeader(evfi);
	}

	/**
	 * Master pages are keyed by id, so a later page with the same id replaces an earlier one.
	 */
	private void evaluateMasterPages(Template template) {
		for (MasterPage masterPage : template.getMasterPages()) {
			@SuppressWarnings("unused")
			boolean isDefault = masterPage.isDefault();
			session.getMasterPages().put(masterPage.getId(), masterPage);
		}
	}

	/**
	 * Picks the template area of the region on top of the region stack. An empty stack or an empty
	 * name gives the main area. A name with no registered area gives null.
	 */
	private TemplateArea getCurrentTemplateArea() {
		String currentRegionName = "";
		TemplateArea currentTemplateArea = null;

		if (session.getRegionContext().size() > 0) {
			currentRegionName = session.getRegionContext().peek();
		}

		if (currentRegionName == null || currentRegionName.length() == 0) {
			currentTemplateArea = session.getMainTemplateArea();
		} else {
			currentTemplateArea = session.getTemplateAreasMap().get(currentRegionName);
		}

		return currentTemplateArea;
	}

	/**
	 * Switches to a master page. Asking for the current page again does nothing, unless forced or
	 * still on the first page. An unknown name only clears the first-page flag. After the first
	 * page, a section is inserted before the new page setup. The layout, header and footer are
	 * then written, each in its own zone with a fresh stack. Example: current "A", request "A"
	 * unforced returns at once; request "B" inserts a section, writes B's header and footer, and
	 * appends "B" to the flow.
	 */
	@SuppressWarnings("unchecked")
	private void setMasterPage(String masterPageName, boolean forceChange) {
		if (masterPageName != null && !masterPageName.equals("")) {
			if (masterPageName.equals(session.getCurrentMasterPageName()) && (!forceChange) && (!session.isFirstPage())) {
				return;
			}
			MasterPage newMasterPage = session.getMasterPages().get(masterPageName);
			if (newMasterPage == null) {
				session.setFirstPage(false);
				return;
			}

			// On the first page no section is inserted; the page setup applies to the section
			// already open.
			if (!session.isFirstPage()) {
				insertSection();
			} else {
				session.setFirstPage(false);
			}
			session.setMPContext(masterPageName, session.getContext());
			session.setCurrentMasterPageName(masterPageName);

			FormatInfo formatLayout = newMasterPage.getLayout();
			if (formatLayout != null) {
				writeSectionFormat(formatLayout, masterPageName);
			}

			TemplateArea currentTemplateArea = getCurrentTemplateArea();
			if (currentTemplateArea != null) {
				currentTemplateArea.getElementsStackMap().put("header", session.createElementsStack());
				currentTemplateArea.setCurrentZone("header");
			}
			writeMasterPageHeader(newMasterPage.getHeader());
			if (currentTemplateArea != null) {
				currentTemplateArea.getElementsStackMap().remove("header");
				currentTemplateArea.getElementsStackMap().put("footer", session.createElementsStack());
				currentTemplateArea.setCurrentZone("footer");
			}
			writeMasterPageFooter(newMasterPage.getFooter());
			if (currentTemplateArea != null) {
				currentTemplateArea.getElementsStackMap().remove("footer");
				// The zone returns to "body" whatever it was before the switch.
				currentTemplateArea.setCurrentZone("body");
			}
			// Appended only after header and footer are written, so the "same as previous" lookups
			// made during this switch see only earlier pages.
			session.getMasterPagesFlow().add(masterPageName);
		} else {
			session.setFirstPage(false);
		}
	}

	/**
	 * Resolves a layout flagged "same as previous" with "true" by walking the master-page flow
	 * backwards. It returns the first layout that is not flagged. It returns the original layout
	 * when a page with a null layout is reached, or when every page in the flow is flagged.
	 */
	private FormatInfo getCorrectMasterPageFormat(FormatInfo format) {
		FormatInfo formatCorrect = format;

		Property propSameAsPrevious = PropertyUtils.findPropertyDeep(format, "same as previous");

		if (propSameAsPrevious != null) {
			String value = propSameAsPrevious.getValue().getRawValue();
			if (value != null && value.length() != 0) {
				if (value.equals("true")) {
					List<String> masterPagesFlow = session.getMasterPagesFlow();
					if (masterPagesFlow.size() > 0) {
						for (int i = masterPagesFlow.size() - 1; i >= 0; i--) {
							String masterPageName = masterPagesFlow.get(i);
							MasterPage masterPage = session.getMasterPages().get(masterPageName);
							if (masterPage != null) {
								FormatInfo formatMasterpage = masterPage.getLayout();
								if (formatMasterpage == null) {
									return formatCorrect;
								} else {
									Property prop = PropertyUtils.findPropertyDeep(formatMasterpage, "same as previous");
									if (prop == null) {
										return formatMasterpage;
									} else {
										String valProp = prop.getValue().getRawValue();
										if (valProp == null || valProp.length() == 0) {
											return formatMasterpage;
										} else {
											if (!valProp.equals("true")) {
												return formatMasterpage;
											}
										}
									}
								}
							}
						}
						return formatCorrect;
					}
				}
			}
		}
		return formatCorrect;
	}

	public void writeSectionFormat(FormatInfo format, String masterPageName) {
		FormatInfo formatCorrect = getCorrectMasterPageFormat(format);

		for (IOutputDriver drv : drivers) {
			drv.writeSectionFormat(formatCorrect, masterPageName);
		}
	}

	/**
	 * Chooses which feature of a row or cell format applies to the given index. An empty format is
	 * returned as is. When some feature is not tagged "format", a top-level "index" that is
	 * missing or equals the index also returns the whole format. Otherwise the feature whose
	 * "index" equals the index wins, and a feature without an index serves as the fallback.
	 * Example: features with index 1, index 2 and no index give the second for row 2 and the third
	 * for row 5.
	 */
	private Feature determineFormat(FormatInfo format, int formatIndex) {
		Property propIndex;

		if (format.getFeatures().size() == 0 && format.getProperties().size() == 0) {
			return format;
		}

		boolean hasFormatFeatures = true;
		for (Feature feature : format.getFeatures()) {
			if (!feature.getTag().equals("format")) {
				hasFormatFeatures = false;
				break;
			}
		}

		if (!hasFormatFeatures) {
			propIndex = PropertyUtils.findPropertyDeep(format, "index");
			if (propIndex == null) {
				return format;
			}

			if (propIndex.getValue().getRawValue().equals(Integer.toString(formatIndex))) {
				return format;
			}
		}

		// If no feature matches and none lacks an index, this empty Feature is returned.
		Feature appropriateFeatureFormat = new Feature();

		for (Feature featureFormat : format.getFeatures()) {
			propIndex = PropertyUtils.findPropertyDeep(featureFormat, "index");
			if (propIndex == null) {
				// Each feature without an index replaces the fallback, so the last such feature
				// before a match, or overall, is the one used.
				appropriateFeatureFormat = featureFormat;
			} else {
				if (propIndex.getValue().getContent().toString().equals(Integer.toString(formatIndex))) {
					appropriateFeatureFormat = featureFormat;
					break;
				}
			}
		}

		return appropriateFeatureFormat;
	}

	public void beginField(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.field);
		for (IOutputDriver drv : drivers) {
			drv.beginField(format);
		}
	}

	public void endField(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.field);
		for (IOutputDriver drv : drivers) {
			drv.endField(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginIncludeFile(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.include_file);
		for (IOutputDriver drv : drivers) {
			drv.beginIncludeFile(format);
		}
	}

	public void putIncludeFile(String path, String cache, String alternate, FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.putIncludeFile(path, cache, alternate, format);
		}
	}

	public void endIncludeFile(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.include_file);
		for (IOutputDriver drv : drivers) {
			drv.endIncludeFile(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void insertSection() {
		for (IOutputDriver drv : drivers) {
			drv.insertSection();
		}
	}

	public void createStyle(String id, Feature format) {
		for (IOutputDriver drv : drivers) {
			drv.createStyle(id, format);
		}
	}

	public void beginPageHeader(FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.beginPageHeader(format);
		}
	}

	public void endPageHeader(FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.endPageHeader(format);
		}
	}

	public void beginPageFooter(FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.beginPageFooter(format);
		}

	}

	public void endPageFooter(FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.endPageFooter(format);
		}
	}

	public void beginFootnote(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.footnote);
		for (IOutputDriver drv : drivers) {
			drv.beginFootnote(format);
		}
	}

	public void putFootnote(String val, FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.putFootnote(val, format);
		}
	}

	public void endFootnote(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.footnote);
		for (IOutputDriver drv : drivers) {
			drv.endFootnote(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginComment(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.comment);
		for (IOutputDriver drv : drivers) {
			drv.beginComment(format);
		}
	}

	public void putComment(String val, FormatInfo format) {
		for (IOutputDriver drv : drivers) {
			drv.putComment(val, format);
		}
	}

	public void endComment(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.comment);
		for (IOutputDriver drv : drivers) {
			drv.endComment(format);
		}
		handleRegionContextForEndTags(format);
	}

	/**
	 * Builds the suffix as the current time in milliseconds, an underscore and a random int. The
	 * int may be negative, so the suffix can contain a minus sign.
	 */
	private String getTempName() {
		return System.currentTimeMillis() + "_" + random.nextInt();
	}

	/**
	 * Walks the whole element tree recursively, including the children of regions. For each
	 * "region" element with a non-empty "region name", it registers the region with the drivers
	 * and creates a template area with an empty "body" stack. Under unique regions, the area is
	 * stored under a generated name, and a record of the original name and this template lets
	 * calculateTargetRegion map targets to it.
	 */
	private void evaluateTemplateStructure(List<Element> elements) {
		for (Element element : elements) {
			if (element.getTag().equals("region")) {
				Property property = null;
				String name = null;

				FormatInfo format = element.getFormatInfo();
				if (format != null) {
					property = PropertyUtils.findPropertyDeep(format, "region name");
					if (property != null) {
						name = property.getValue().getRawValue();
					}
				}

				if (name != null && name.length() != 0) {
					if (session.hasUniqueRegions()) {
						String newName = name + "_" + getTempName();
						// The property is non-null here, because the name was read from it.
						RegionData regionData = session.createRegionData(template, property.getValue().getContent()
								.toString(), newName);
						session.getRegionDataArray().add(regionData);
						name = newName;
					}

					// create template area for the region
					registerRegion(name);
					TemplateArea regionArea = session.createTemplateArea();
					regionArea.getElementsStackMap().put("body", new Stack<ElementData>());
					regionArea.setCurrentZone("body");
					session.getTemplateAreasMap().put(name, regionArea);
				}
			}
			if (element.getElements().size() != 0) {
				evaluateTemplateStructure(element.getElements());
			}
		}
	}

	/**
	 * Must run before any other call. The driver list is replaced by the driver manager's list and
	 * each driver is initialized. The first-page flag is set, so the first master page does not
	 * insert a section. Default heading formats are stored, and the main template area is created
	 * with a "body" stack.
	 */
	public void initializeSession(OutputSession session) {
		this.session = session;
		drivers = session.getDriverManager().getDrivers();
		for (IOutputDriver drv : drivers) {
			drv.initializeSession(session);
		}
		session.setFirstPage(true);
		createHeadingFormatInfos();

		TemplateArea main = session.createTemplateArea();
		main.getElementsStackMap().put("body", new Stack<ElementData>());
		main.setCurrentZone("body");
		session.setMainTemplateArea(main);
	}

	/**
	 * Stores default font settings for heading levels 1 to 9, the same range
	 * calculateHeadingContext recognises by name. Any entries already under these keys are
	 * replaced.
	 */
	private void createHeadingFormatInfos() {
		Map<Integer, FormatInfo> headings = session.getHeadings();
		headings.put(1, createHeadingFormatInfo("Arial", "16", "true", "false"));
		headings.put(2, createHeadingFormatInfo("Arial", "14", "false", "true"));
		headings.put(3, createHeadingFormatInfo("Arial", "13", "true", "false"));
		headings.put(4, createHeadingFormatInfo("Times New Roman", "14", "true", "false"));
		headings.put(5, createHeadingFormatInfo("Times New Roman", "13", "true", "true"));
		headings.put(6, createHeadingFormatInfo("Times New Roman", "11", "true", "false"));
		headings.put(7, createHeadingFormatInfo("Times New Roman", "12", "false", "false"));
		headings.put(8, createHeadingFormatInfo("Times New Roman", "12", "false", "true"));
		headings.put(9, createHeadingFormatInfo("Arial", "11", "true", "true"));
	}

	/**
	 * Builds a format with a single "font" feature that carries the four values as string
	 * properties.
	 */
	private FormatInfo createHeadingFormatInfo(String fontFamily, String fontSize, String bold, String italic) {
		FormatInfo format = new FormatInfo();

		Feature featureFont = new Feature(null, "font");
		featureFont.addProperty(new Property("font family", new Value(null, fontFamily)));
		featureFont.addProperty(new Property("font size", new Value(null, fontSize)));
		featureFont.addProperty(new Property("bold", new Value(null, bold)));
		featureFont.addProperty(new Property("italic", new Value(null, italic)));

		format.addFeature(featureFont);

		return format;
	}

	public void finalizeSession() {
		for (IOutputDriver drv : drivers) {
			drv.finalizeSession();
		}
	}

	public void beginContainer(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.container);
		for (IOutputDriver drv : drivers) {
			drv.beginContainer(format);
		}
	}

	public void endContainer(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.container);
		for (IOutputDriver drv : drivers) {
			drv.endContainer(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginPageBreak(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.page_break);
		for (IOutputDriver drv : drivers) {
			drv.beginPageBreak(format);
		}
	}

	public void endPageBreak(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.page_break);
		for (IOutputDriver drv : drivers) {
			drv.endPageBreak(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginSectionBreak(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.section_break);
		for (IOutputDriver drv : drivers) {
			drv.beginSectionBreak(format);
		}
		// Runs after the drivers have written the break, so the new master page's layout, header
		// and footer belong to the new section.
		handleAfterSectionBreak(format);
	}

	/**
	 * Applies the "masterpage" of a section break. The current name is stored even when it is null
	 * or unknown. Unlike setMasterPage, it inserts no section, leaves the template area's zone and
	 * the first-page flag unchanged, and does not add the name to the master-page flow.
	 */
	private void handleAfterSectionBreak(FormatInfo format) {
		Property propMasterpage = PropertyUtils.findPropertyDeep(format, "masterpage");
		String masterPageName = null;

		if (propMasterpage != null) {
			masterPageName = propMasterpage.getValue().getRawValue();
		}

		session.setCurrentMasterPageName(masterPageName);

		if (masterPageName != null && !masterPageName.equals("")) {
			MasterPage newMasterPage = session.getMasterPages().get(masterPageName);

			// For an unknown master page, only the current name changes; no layout, header or
			// footer is written.
			if (newMasterPage == null) {
				return;
			}

			FormatInfo formatLayout = newMasterPage.getLayout();
			if (formatLayout != null) {
				writeSectionFormat(formatLayout, masterPageName);
			}

			writeMasterPageHeader(newMasterPage.getHeader());
			writeMasterPageFooter(newMasterPage.getFooter());

		}

	}

	public void endSectionBreak(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.section_break);
		for (IOutputDriver drv : drivers) {
			drv.endSectionBreak(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginNewLine(FormatInfo format) {
		evaluateDriverProxyCommand(format, true, OutputElementType.new_line);
		for (IOutputDriver drv : drivers) {
			drv.beginNewLine(format);
		}
	}

	public void endNewLine(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.new_line);
		for (IOutputDriver drv : drivers) {
			drv.endNewLine(format);
		}
		handleRegionContextForEndTags(format);
	}

	public void beginFigureCaption(FormatInfo format) {
		// Unlike the tables of contents, the caption counter is incremented before the
		// bookkeeping, so every later step already sees the new count.
		session.incFigureCaption();
		evaluateDriverProxyCommand(format, true, OutputElementType.figure_caption);
		for (IOutputDriver drv : drivers) {
			drv.beginFigureCaption(format);
		}
	}

	public void endFigureCaption(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.figure_caption);
		for (IOutputDriver drv : drivers) {
			drv.endFigureCaption(format);
		}
		handleRegionContextForEndTags(format);
	}

	// TABLE CAPTION ----------------------------------------------------------------------------------------

	public void beginTableCaption(FormatInfo format) {
		// The table caption counter is likewise incremented before the bookkeeping and the
		// drivers.
		session.incTableCaption();
		evaluateDriverProxyCommand(format, true, OutputElementType.table_caption);
		for (IOutputDriver drv : drivers) {
			drv.beginTableCaption(format);
		}
	}

	public void endTableCaption(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.table_caption);
		for (IOutputDriver drv : drivers) {
			drv.endTableCaption(format);
		}
		handleRegionContextForEndTags(format);
	}

	// INDENT -----------------------------------------------------------------------------------

	public void beginIndent(FormatInfo format) {
		// Indents have no element type of their own, so they are tracked as unknown, and the
		// new-line flag is cleared when one ends.
		session.incIndent();
		evaluateDriverProxyCommand(format, true, OutputElementType.unknown);
		for (IOutputDriver drv : drivers) {
			drv.beginIndent(format);
		}
	}

	public void endIndent(FormatInfo format) {
		evaluateDriverProxyCommand(format, false, OutputElementType.unknown);
		for (IOutputDriver drv : drivers) {
			drv.endIndent(format);
		}
		handleRegionContextForEndTags(format);
		// The indent level is lowered only after the drivers and the region pop, so everything in
		// the end call still sees the inner level.
		session.decIndent();
	}
}
