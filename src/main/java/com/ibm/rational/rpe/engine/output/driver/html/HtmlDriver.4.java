package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.plan.OutputSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class HtmlDriver implements IOutputDriver {
  private boolean canWrite = true;
  private Frame toc = null;

  /** The session. */
  private OutputSession session = null;
  private boolean paragraphIsTocItemAndMustBeHandled = false;
  private boolean textIsTocItem = false;
  private int listLevel = 0;
  private boolean headingsMustBeNumbered = false;

  /**
   * Headings numbering array, needed to prefix toc heading lines in case of heading numbering
   */
  private ArrayList<Integer> headingNumberingArray = new ArrayList<>();

  /**
   * Hash map that associates, for each table, the list of classes representing the default
   * formatting for cells
   */
  private Map<Integer, List<String>> tableDefaultCellMap = new HashMap<>();

  /**
   * Hash map that associates to each table class the corresponding default class for cells that has
   * to be applied
   */
  private Map<String, String> tableDefaultFormatMap = new HashMap<>();

  /** The currently open html file. */
  private Frame currentFrame = null;

  /** Whether the html file (currentFrame variable) should be split for tocing */
  private boolean split = false;

  private List<Item> tocItems = new ArrayList<Item>();

  private class Item {
    /** The TOC item anchor name to be used in order to refer back from toc to doc. */
    private String anchor = "";

    /** The textual content of the TOC item. */
    private String content = "";

    private String containerFilePath = "";

    public Item(String tocId, String containerFilePath) {
      anchor = tocId;
      this.containerFilePath = containerFilePath;
    }
  }

  public void beginParagraph(FormatInfo format) {
    // toc handling initialisation
    String tocId = null;

    if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) {
        writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on the toc item
        // level
        writeEndElement(toc.xmlWriter); // toc = link (a)
      }

      writeEndElement(currentFrame.xmlWriter); // paragraph
    }
    paragraphIsTocItemAndMustBeHandled = false;

    String inheritedStyleName = getInheritedStyleName(format);

    if (isTocStyle(inheritedStyleName)) {
      paragraphIsTocItemAndMustBeHandled = true;
      tocId = getNextTocItemId();
      setTocTagsInHtmlFile(true); // indicate that the toc must be set
    }

    writeFormatting("p", format, OutputElementType.paragraph);

    // check if the style is a heading style
    int styleNumber = 0;
    if (inheritedStyleName != null && !(inheritedStyleName.length() == 0)) {
      styleNumber = NumberUtils.parseInt(inheritedStyleName, 0);
    }

    if (styleNumber > 0) styleNumber += session.getHeadingLevelOffset();

    Property propLevelNumber = PropertyUtils.findPropertyDeep(format, "level number");

    int levelNumber = 0;

    if (propLevelNumber != null) {
      String level = propLevelNumber.getValue().getRawValue();

      if (level != null && !(level.length() == 0)) {
        levelNumber = NumberUtils.parseInt(level, 0);
      }
    }

    if (headingsMustBeNumbered && styleNumber > 0 && levelNumber == 0) {
      levelNumber = styleNumber;
    }

    if (levelNumber > 0 && levelNumber <= headingNumberingArray.size()) {
      // check if the numbering of the heading should restart

      boolean numberingRestart = false;

      Property propNumberingRestart =
          PropertyUtils.findPropertyDeep(format, "numbering restart");

      if (propNumberingRestart != null && propNumberingRestart.getValue() != null) {
        String val = propNumberingRestart.getValue().getRawValue();

        if (val != null && val.equals("true")) {
          numberingRestart = true;
        }
      }

      String fullHeadingNumber = "";
      int val;

      for (int i = 1; i <= levelNumber; i++) {
        val = headingNumberingArray.get(i - 1);
        if (val != 0) {
          if (i == levelNumber) {
            if (!numberingRestart) {
              headingNumberingArray.set(i - 1, val + 1);
            } else {
              headingNumberingArray.set(i - 1, 1);
            }
          }
        }
        if (val == 0) {
          headingNumberingArray.set(i - 1, 1);
        }
      }

      for (int i = headingNumberingArray.size(); i > levelNumber; i--) {
        headingNumberingArray.set(i - 1, 0);
      }

      for (int i = 1; i <= levelNumber; i++) {
        fullHeadingNumber += headingNumberingArray.get(i - 1) + ".";
      }

      if (!(fullHeadingNumber.length() == 0)) {
        fullHeadingNumber = fullHeadingNumber.substring(0, fullHeadingNumber.length() - 1);

        writeStartElement(currentFrame.xmlWriter, "span");
        writeCharacters(currentFrame.xmlWriter, fullHeadingNumber + " ");
        writeEndElement(currentFrame.xmlWriter);
        if (isTocStyle(inheritedStyleName)) {
          paragraphIsTocItemAndMustBeHandled = true;
          setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), fullHeadingNumber, tocId);
        }
      } else {
        if (isTocStyle(inheritedStyleName)) {
          paragraphIsTocItemAndMustBeHandled = true;
          setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), "", tocId);
        }
      }
    } else {
      if (isTocStyle(inheritedStyleName)) {
        paragraphIsTocItemAndMustBeHandled = true;
        setTocItemInTocFile(NumberUtils.parseInt(inheritedStyleName, 0), "", tocId);
      }
    }
  }

  public void endParagraph(FormatInfo format) {
    String inheritedStyleName = getInheritedStyleName(format);

    int styleNumber = NumberUtils.parseInt(inheritedStyleName, 0);

    if (styleNumber > 0) {
      styleNumber += session.getHeadingLevelOffset();

      writeEndElement(currentFrame.xmlWriter); // paragraph

    } else {
      writeEndElement(currentFrame.xmlWriter); // paragraph
    }

    if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) {
        writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on the toc item
        // level
        writeEndElement(toc.xmlWriter); // toc = link (a)
      }

      writeEndElement(currentFrame.xmlWriter); // paragraph
    }
    paragraphIsTocItemAndMustBeHandled = false;
  }

  /**
   * Get the Unicode character for a character written in the Symbol font (notation from the font
   * c= 65 f= 66 -> A).
   *
   * @param charToEval the character
   * @return the matching Unicode character, or the character itself when there is no mapping
   */
  private String getCode(char charToEval) {

    String result = "";

    int ascii = charToEval;

    if (ascii == 177) result = "\u00b1"; // (PLUS-MINUS SIGN)
    else if (ascii == 180) result = "\u00d7"; // multiplication (MULTIPLICATION SIGN)
    else if (ascii == 184) result = "\u00f7"; // division (DIVISION SIGN)
    else if (ascii == 210) result = "\u00ae"; // (Registered trademark REGISTERED SIGN)
    else if (ascii == 211) result = "\u00a9"; // (Copyright COPYRIGHT SIGN)
    else if (ascii == 216) result = "\u00ac"; // (NOT SIGN)
    else if (ascii == 226) result = "\u00ae"; // (Registered trademark REGISTERED SIGN)
    else if (ascii == 227) result = "\u00a9"; // (Copyright COPYRIGHT SIGN)
    else if (ascii == 166) result = "\u0192"; // (LATIN SMALL LETTER F WITH HOOK)
    // upper case greeks
    else if (charToEval == 'A') result = "\u0391"; // Alpha
    else if (charToEval == 'B') result = "\u0392"; // Beta
    else if (charToEval == 'G') result = "\u0393"; // Gamma
    else if (charToEval == 'D') result = "\u0394"; // Delta
    else if (charToEval == 'E') result = "\u0395"; // Epsilon
    else if (charToEval == 'Z') result = "\u0396"; // Zeta
    else if (charToEval == 'H') result = "\u0397"; // Eta
    else if (charToEval == 'Q') result = "\u0398"; // Theta
    else if (charToEval == 'I') result = "\u0399"; // Iota
    else if (charToEval == 'K') result = "\u039a"; // Kappa
    else if (charToEval == 'L') result = "\u039b"; // Lambda
    else if (charToEval == 'M') result = "\u039c"; // Mu
    else if (charToEval == 'N') result = "\u039d"; // Nu
    else if (charToEval == 'X') result = "\u039e"; // Xi
    else if (charToEval == 'O') result = "\u039f"; // Omicron
    else if (charToEval == 'P') result = "\u03a0"; // Pi
    else if (charToEval == 'R') result = "\u03a1"; // Rho
    else if (charToEval == 'S') result = "\u03a3"; // Sigma
    else if (charToEval == 'T') result = "\u03a4"; // Tau
    else if (charToEval == 'U') result = "\u03a5"; // Upsilon
    else if (charToEval == 'F') result = "\u03a6"; // Phi
    else if (charToEval == 'C') result = "\u03a7"; // Chi
    else if (charToEval == 'Y') result = "\u03a8"; // Psi
    else if (charToEval == 'W') result = "\u03a9"; // Omega
    // lower case
    else if (charToEval == 'a') result = "\u03b1"; // Alpha
    else if (charToEval == 'b') result = "\u03b2"; // Beta
    else if (charToEval == 'g') result = "\u03b3"; // Gamma
    else if (charToEval == 'd') result = "\u03b4"; // Delta
    else if (charToEval == 'e') result = "\u03b5"; // Epsilon
    else if (charToEval == 'z') result = "\u03b6"; // Zeta
    else if (charToEval == 'h') result = "\u03b7"; // Eta
    else if (charToEval == 'q') result = "\u03b8"; // Theta
    else if (charToEval == 'i') result = "\u03b9"; // Iota
    else if (charToEval == 'k') result = "\u03ba"; // Kappa
    else if (charToEval == 'l') result = "\u03bb"; // Lambda
    else if (charToEval == 'm') result = "\u03bc"; // Mu
    else if (charToEval == 'n') result = "\u03bd"; // Nu
    else if (charToEval == 'x') result = "\u03be"; // Xi
    else if (charToEval == 'o') result = "\u03bf"; // Omicron
    else if (charToEval == 'p') result = "\u03c0"; // Pi
    else if (charToEval == 'r') result = "\u03c1"; // Rho
    else if (charToEval == 'V') result = "\u03c2"; // Final Sigma
    else if (charToEval == 's') result = "\u03c3"; // Sigma
    else if (charToEval == 't') result = "\u03c4"; // Tau
    else if (charToEval == 'u') result = "\u03c5"; // Upsilon
    else if (charToEval == 'f') result = "\u03c6"; // Phi
    else if (charToEval == 'c') result = "\u03c7"; // Chi
    else if (charToEval == 'y') result = "\u03c8"; // Psi
    else if (charToEval == 'w') result = "\u03c9"; // Omega
    else if (charToEval == 'J') result = "\u03d1"; // Theta Symbol
    else if (charToEval == 'j') result = "\u03d5"; // Phi Symbol (GREEK PHI SYMBOL)
    else if (charToEval == 'v') result = "\u03d6"; // Pi Symbol (GREEK PI
    // SYMBOL)
    // special chars
    else if (ascii == 161) result = "\u03d2"; // Upsilon with hook Symbol
    else if (ascii == 162) result = "\u2032"; // prime
    else if (ascii == 164) result = "\u2044"; // Fraction Slash
    else if (ascii == 178) result = "\u2033"; // double prime
    else if (ascii == 188) result = "\u2026"; // (HORIZONTAL ELLIPSIS)
    else if (ascii == 192) result = "\u2135"; // Aleph
    else if (ascii == 193) result = "\u2111"; // (BLACK-LETTER CAPITAL I)
    else if (ascii == 194) result = "\u211c"; // (BLACK-LETTER CAPITAL R)
    else if (ascii == 195) result = "\u2118"; // (SCRIPT CAPITAL P)
    else if (ascii == 212) result = "\u2122"; // (Trademark sign)
    else if (ascii == 228) result = "\u2122"; // (Trademark sign)
    else if (ascii == 240)
      result = "\u20ac"; // (EURO SIGN)
    // arrows
    else if (ascii == 171) result = "\u2194"; // Left Right Arrow
    else if (ascii == 172) result = "\u2190"; // Leftwards Arrow
    else if (ascii == 173) result = "\u2191"; // Upwards Arrow
    else if (ascii == 174) result = "\u2192"; // Rightwards Arrow
    else if (ascii == 175) result = "\u2193"; // Downwards Arrow
    else if (ascii == 191) result = "\u21b5"; // (DOWNWARDS ARROW WITH CORNER LEFTWARDS)
    else if (ascii == 219) result = "\u21d4"; // (LEFT RIGHT DOUBLE ARROW)
    else if (ascii == 220) result = "\u21d0"; // (LEFTWARDS DOUBLE ARROW)
    else if (ascii == 221) result = "\u21d1"; // (UPWARDS DOUBLE ARROW)
    else if (ascii == 222) result = "\u21d2"; // (RIGHTWARDS DOUBLE ARROW)
    else if (ascii == 223) result = "\u21d3"; // (DOWNWARDS DOUBLE ARROW)
    else if (ascii == 34) result = "\u2200"; // Turned A (FOR ALL)
    else if (ascii == 36) result = "\u2203"; // Turned E (THERE EXISTS)
    else if (ascii == 39) result = "\u220d"; // (SMALL CONTAINS AS MEMBER)
    else if (ascii == 42) result = "\u2217"; // (ASTERISK OPERATOR)
    else if (ascii == 45) result = "\u2212"; // (MINUS SIGN)
    else if (ascii == 64) result = "\u2245"; // (APPROXIMATELY EQUAL TO)
    else if (ascii == 92) result = "\u2234"; // (Therefore sign THEREFORE)
    else if (ascii == 94) result = "\u22a5"; // Perpendicular Symbol Up Tack
    else if (ascii == 126) result = "\u223c"; // (TILDE OPERATOR /VARIES WITH /similar to /tilde operator)
    else if (ascii == 163) result = "\u2264"; // (LESS-THAN OR EQUAL TO)
    else if (ascii == 165) result = "\u221e"; // Infinity
    else if (ascii == 179) result = "\u2265"; // (GREATER-THAN OR EQUAL TO)
    else if (ascii == 181) result = "\u221d"; // (Proportional To)
    else if (ascii == 182) result = "\u2202"; // (Partial Differential)
    else if (ascii == 183) result = "\u2219"; // (Bullet => Bullet Operator)
    else if (ascii == 185) result = "\u2260"; // Not Equal To
    else if (ascii == 186) result = "\u2261"; // Identical To
    else if (ascii == 187) result = "\u2248"; // Almost Equal To
    else if (ascii == 196) result = "\u2297"; // (CIRCLED TIMES)
    else if (ascii == 197) result = "\u2295"; // (CIRCLED PLUS)
    else if (ascii == 198) result = "\u2205"; // Empty Set
    else if (ascii == 199) result = "\u2229"; // (INTERSECTION)
    else if (ascii == 200) result = "\u222a"; // Union
    else if (ascii == 201) result = "\u2283"; // (Superset Of)
    else if (ascii == 202) result = "\u2287"; // (Superset of or equal)
    else if (ascii == 203) result = "\u2284"; // (Not A Subset Of)
    else if (ascii == 204)
      result = "\u2282"; // (Subset Of)
    else if (ascii == 205)
      result = "\u2286"; // (Subset of or equal)
    else if (ascii == 206) result = "\u2208"; // (Element Of)
    else if (ascii == 207) result = "\u2209"; // (Not an Element Of)
    else if (ascii == 208) result = "\u2220"; // Angle
    else if (ascii == 209) result = "\u2207"; // Nabla
    else if (ascii == 213) result = "\u220f"; // (N-ary Product)
    else if (ascii == 214) result = "\u221a"; // (Square root SQUARE ROOT)
    else if (ascii == 215) result = "\u22c5"; // (Dot operator /Fixed-Width Dot)
    else if (ascii == 217)
      result = "\u2227"; // (Logical and /Wedge)
    else if (ascii == 218)
      result = "\u2228"; // (Logical OR)
    else if (ascii == 229) result = "\u2211"; // (N-ary Summation)
    else if (ascii == 242) result = "\u222b"; // Integral
    // bracket and integral pieces
    else if (ascii == 190) result = "\u23af"; // (HORIZONTAL LINE EXTENSION)
    else if (ascii == 225) result = "\u2329"; // (LEFT-POINTING ANGLE
    // BRACKET) (BRA) /LANGLE)
    else if (ascii == 230)
      result = "\u239b";
    else if (ascii == 231)
      result = "\u239c";
    else if (ascii == 232)
      result = "\u239d";
    else if (ascii == 233)
      result = "\u23a1";
    else if (ascii == 234)
      result = "\u23a2";
    else if (ascii == 235)
      result = "\u23a3";
    else if (ascii == 236)
      result = "\u23a7";
    else if (ascii == 237)
      result = "\u23a8";
    else if (ascii == 238)
      result = "\u23a9";
    else if (ascii == 239)
      result = "\u23aa";
    else if (ascii == 241) result = "\u232a"; // (RIGHT-POINTING ANGLE BRACKET) (KET / RANGLE)
    else if (ascii == 243) result = "\u2320"; // (Top Half Integral /TOP HALF INTEGRAL)
    else if (ascii == 245)
      result = "\u2321"; // (Bottom Half Integral /BOTTOM HALF INTEGRAL)
    else if (ascii == 244) result = "\u23ae"; // (INTEGRAL EXTENSION)
    else if (ascii == 246)
      result = "\u239e";
    else if (ascii == 247)
      result = "\u239f";
    else if (ascii == 248)
      result = "\u23a0";
    else if (ascii == 249)
      result = "\u23a4";
    else if (ascii == 250)
      result = "\u23a5";
    else if (ascii == 251)
      result = "\u23a6";
    else if (ascii == 252)
      result = "\u23ab";
    else if (ascii == 253)
      result = "\u23ac";
    else if (ascii == 254)
      result = "\u23ad";
    // others
    else if (ascii == 189) result = "|"; // Vertical Line
    else if (ascii == 224) result = "\u25ca"; // (Lozenge LOZENGE)
    else if (ascii == 167) result = "\u2663"; // (Club suit BLACK CLUB SUIT)
    else if (ascii == 168) result = "\u2666"; // (Diamond suit BLACK DIAMOND SUIT)
    else if (ascii == 169) result = "\u2665"; // (Heart suit BLACK heart SUIT)
    else if (ascii == 170) result = "\u2660"; // (Spade BLACK SPADE SUIT)
    else if (ascii == 96) result = "\u00af"; // Overline => not simply the same as '-' (MACRON)
    else result = String.valueOf(charToEval);

    return result;
  }

  private String handleSymbolsWithinText(String val, FormatInfo format) {

    String result = "";

    // check if the font is the symbol font
    Property propFont = PropertyUtils.findPropertyDeep(format, "font family");

    if (propFont != null && propFont.getValue() != null) {
      String fontName = propFont.getValue().getRawValue();
      if (fontName != null && fontName.equals("Symbol")) {
        char[] sourceArray = val.toCharArray();

        for (int index = 0; index < sourceArray.length; index++) {
          result += (getCode(sourceArray[index]));
        }
      } else {
        result = val;
      }

    } else {
      result = val;
    }
    return result;
  }
  /**
   * Puts the text with the formatting.
   *
   * @param val the text to put
   * @param format the formatting info
   */
  public void putText(String val, FormatInfo format) {

    // check if symbols
    val = handleSymbolsWithinText(val, format);

    // toc handling initialisation
    if (textIsTocItem) {
      setTocItemInTocFile(0, null, getNextTocItemId());
      setTocTagsInHtmlFile(true); // indicate that the toc must be set
    }

    // handle new line characters
    if (!val.equals("")) {
      int startIndex = 0;
      int endIndex = 0;
      boolean hasLineBreak = false;

      while (true) {
        if (val.indexOf('\n', startIndex) == -1) {
          if (hasLineBreak) {
            writeCharacters(currentFrame.xmlWriter, val.substring(startIndex, val.length()));
          } else {
            writeCharacters(currentFrame.xmlWriter, val);
          }
          break;
        } else {
          endIndex = val.indexOf('\n', startIndex);
          writeCharacters(currentFrame.xmlWriter, val.substring(startIndex, endIndex));
          writeStartElement(currentFrame.xmlWriter, "br");
          writeEndElement(currentFrame.xmlWriter);
          startIndex = endIndex + 1;
          hasLineBreak = true;
        }
      }
    } else {
      writeCharacters(currentFrame.xmlWriter, "");
    }

    if (textIsTocItem) {
      if (!split) {
        writeCharacters(toc.xmlWriter, val); // write within the link
        writeEndElement(toc.xmlWriter); // link (a)
        writeEndElement(toc.xmlWriter); // </li> or </ul>
      } else handleTocItem(val);

      writeEndElement(currentFrame.xmlWriter); // paragraph
    } else if (paragraphIsTocItemAndMustBeHandled) {
      if (!split) writeCharacters(toc.xmlWriter, val); // write within the link
      else handleTocItem(val);

    } else { // toc entry flagged in the format
      if (isTocEntry(format)) {
        if (!split) {
          writeCharacters(toc.xmlWriter, val); // write within the link
          writeEndElement(toc.xmlWriter); // link (a)
          writeEndElement(toc.xmlWriter); // </li> or </ul>
        } else handleTocItem(val);

        writeEndElement(currentFrame.xmlWriter); // paragraph
      }
    }
    textIsTocItem = false;
  }

  private void handleTocItem(String val) {
    if (tocItems.size() > 0) {
      Item tocItem = tocItems.get(tocItems.size() - 1);

      if (tocItem != null) {
        String s = tocItem.content;
        tocItem.content = s + val;
      }
    }
  }

  private boolean isTocEntry(Feature feature) {
    Property prop;
    prop = PropertyUtils.findPropertyDeep(feature, "toc");
    if (prop != null) {
      String toc = prop.getValue().getRawValue();
      if (toc != null && toc.equals("true")) {
        return true;
      }
    }

    return false;
  }

  public void beginRow(FormatInfo format) {
    if (session.getTableData().data.size() > 1) {
      for (int i = session.getTableData().data.size() - 2; i >= 0; i--) {
        OutputSession.TableData.Position position = session.getTableData().data.get(i);
        int tableNo = position.table;
        int columnNo = position.cell;
        int rowNo = position.row;

        boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
        boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

        if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
          canWrite = false;
          return;
        } else canWrite = true;
      }
    } else canWrite = true;

    writeFormatting("tr", format, OutputElementType.row);
  }

  public void beginTable(FormatInfo format) {

    if (session.getTableData().data.size() > 1) {
      for (int i = session.getTableData().data.size() - 2; i >= 0; i--) {
        OutputSession.TableData.Position position = session.getTableData().data.get(i);
        int tableNo = position.table;
        int columnNo = position.cell;
        int rowNo = position.row;

        boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
        boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

        if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
          canWrite = false;
          return;
        } else canWrite = true;
      }
    } else canWrite = true;

    if (paragraphIsTocItemAndMustBeHandled) {
      writeEndElement(toc.xmlWriter); // closes a, li or ul, depending on
      // the toc item level
      writeEndElement(toc.xmlWriter); // toc = link (a)

      writeEndElement(currentFrame.xmlWriter); // close paragraph
    }

    paragraphIsTocItemAndMustBeHandled = false;

    // check the default classes given for the table and store them for
    // cell processing
    String tableClass = writeFormatting("table", format, OutputElementType.table);

    List<String> defaulClases = tableDefaultCellMap.get(session.getTableData().getTable());
    if (tableDefaultCellMap.get(session.getTableData().getTable()) == null) {
      defaulClases = new ArrayList<>();
      tableDefaultCellMap.put(session.getTableData().getTable(), defaulClases);
    }

    StringTokenizer st = new StringTokenizer(tableClass, " ");
    while (st.hasMoreTokens()) {
      String className = st.nextToken();
      if (tableDefaultFormatMap.get(className) != null)
        defaulClases.add(tableDefaultFormatMap.get(className));
    }
  }

  public void endCell(FormatInfo format) {

    for (int i = session.getTableData().data.size() - 1; i >= 0; i--) {
      OutputSession.TableData.Position position = session.getTableData().data.get(i);
      int tableNo = position.table;
      int columnNo = position.cell;
      int rowNo = position.row;

      boolean cellIsInMergedGroup = cellIsInMergedGroup(tableNo, columnNo, rowNo);
      boolean cellIsFirstInMergedGroup = cellIsFirstInMergedGroup(tableNo, columnNo, rowNo);

      if (cellIsInMergedGroup && !cellIsFirstInMergedGroup) {
        canWrite = false;
        return;
      } else canWrite = true;
    }

    writeEndElement(currentFrame.xmlWriter); // cell
  }

  public void endColumn(FormatInfo format) {}

  public void endList(FormatInfo format) {
    // close list
    writeEndElement(currentFrame.xmlWriter);

    listLevel--;
  }
}
