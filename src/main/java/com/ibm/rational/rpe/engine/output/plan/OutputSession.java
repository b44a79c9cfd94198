/*
 * Holds all per-run state for writing generated documents: the output results built from the
 * document specification, the drivers and renderers chosen for them, the output queue, and the
 * counters, stacks and maps that generation code reads and updates while it writes content.
 * createSession runs setup in a fixed order. First prepare copies each requested output into an
 * RPEResult and gives an empty path a temporary file. Then createOutputDrivers picks a driver for
 * each result and registers node and value renderers, and last the queue is built with the
 * configured buffer size. The non-static nested classes model table positions, element records,
 * merged cells, cell widths and renamed regions, bookmarks and hyperlinks, and the create* methods
 * let outside code build them tied to this session. Most getters return the live fields, so
 * callers share and change the same objects.
 */
package com.ibm.rational.rpe.engine.output.plan;

import com.ibm.icu.util.ULocale;
import com.ibm.rational.rpe.api.docspec.RPEConfiguration;
import com.ibm.rational.rpe.api.docspec.RPEDocumentSpecification;
import com.ibm.rational.rpe.api.docspec.RPEMetadata;
import com.ibm.rational.rpe.api.docspec.RPEOutput;
import com.ibm.rational.rpe.api.docspec.RPEOutputConfig;
import com.ibm.rational.rpe.api.docspec.RPEOutputDriver;
import com.ibm.rational.rpe.api.docspec.RPEOutputNodeRenderer;
import com.ibm.rational.rpe.api.docspec.RPEOutputValueRenderer;
import com.ibm.rational.rpe.api.docspec.RPEResult;
import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.Value;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.template.model.MasterPage;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.utils.AppUtils;
import com.ibm.rational.rpe.common.utils.ClassFactory;
import com.ibm.rational.rpe.common.utils.FileUtils;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.URLDataProvider;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;
import com.ibm.rational.rpe.engine.evaluator.IEvaluator;
import com.ibm.rational.rpe.engine.output.OutputException;
import com.ibm.rational.rpe.engine.output.driver.DriverManager;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import com.ibm.rational.rpe.engine.output.driver.StyleManager;
import com.ibm.rational.rpe.engine.output.executor.OutputQueue;
import com.ibm.rational.rpe.engine.output.render.node.INodeRenderer;
import com.ibm.rational.rpe.engine.output.render.node.NodeRendererManager;
import com.ibm.rational.rpe.engine.output.render.value.CompositeValueRenderer;
import com.ibm.rational.rpe.engine.output.render.value.IValueRenderer;
import com.ibm.rational.rpe.engine.output.render.value.ValueRendererManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Output Session class.
 */
public class OutputSession
{
    /**
     * Default size of output buffering.
     */
    private static final int DEFAULT_BUFFER_SIZE = 10000;

    /** Property name for output buffer size definition. */
    private static final String PROPERTY_OUTPUT_BUFFERING = "output buffering"; //$NON-NLS-1$

    /** Indicates that an output is temporary, i.e. it doesn't exist before the generation process.*/
    private static final String TEMP_OUTPUT = "temp_output"; //$NON-NLS-1$

    /** The extension property name */
    private static final String PROPERTY_EXTENSION = "extension"; //$NON-NLS-1$

    /**
     * The three managers start empty. createOutputDrivers fills the driver manager and the two
     * renderer managers, and setDriverManager can replace the driver manager outright.
     */
    private DriverManager driverManager = new DriverManager();
    private NodeRendererManager nodeRendererManager = new NodeRendererManager();
    private ValueRendererManager valueRendererManager = new ValueRendererManager();
    /**
     * Stays null until createQueue runs, which createSession does as its last step, so
     * getOutputQueue returns null before that.
     */
    private OutputQueue outputQueue = null;
    /**
     * The evaluator and the evaluation context are null until setEvaluator and setContext are
     * called; this class never assigns them itself.
     */
    private IEvaluator evaluator = null;
    private EvaluationContext context = null;
    private TableData tableData = new TableData();
    private StyleManager styleManager = new StyleManager();
    /**
     * These lists record renamed regions, hyperlinks and bookmarks. The session only stores them
     * and hands them out live; create*Data methods build entries but never add them here.
     */
    private ArrayList<RegionData> regionDataArray = new ArrayList<RegionData>();
    private ArrayList<HyperlinkData> hyperlinkDataArray = new ArrayList<HyperlinkData>();
    private ArrayList<BookmarkData> bookmarkDataArray = new ArrayList<BookmarkData>();
    /**
     * prepare appends one RPEResult per specification output, in specification order, and nothing
     * clears this list, so a second createSession on the same session appends a second set.
     * createOutputDrivers walks this list rather than the specification.
     */
    private List<RPEResult> outputResultArray = new ArrayList<RPEResult>();
    /**
     * Evaluation contexts keyed by master page name. A later setMPContext with the same name
     * replaces the earlier context, and an unknown name yields null from getMPContext.
     */
    private Map<String, EvaluationContext> mpContext = new HashMap<String, EvaluationContext>();
    /**
     * Integer-keyed formats, returned live by getHeadings; the session itself never puts entries
     * here.
     */
    private Map<Integer, FormatInfo> headings = new HashMap<Integer, FormatInfo>();
    private Map<String, MasterPage> masterPages = new HashMap<String, MasterPage>();
    /**
     * Starts as an empty string, not null, so string comparisons on it work before
     * setCurrentMasterPageName is ever called.
     */
    private String currentMasterPageName = "";  //$NON-NLS-1$
    private boolean firstPage = false;

    /**
     * Starts as an element of unknown type with an empty FormatInfo, so getLastElement has an
     * object to return before the first setLastElement call.
     */
    private ElementData lastElement = new ElementData( OutputElementType.unknown, new FormatInfo() );

    // Stack to resolve regions
    private Stack<String> regionContext = new Stack<String>();

    /**
     * Returns the stack itself, so pushes and pops by callers change session state directly. It
     * starts empty and the session never touches it.
     */
    public Stack<String> getRegionContext()
    {
        return regionContext;
    }

    public ElementData getLastElement()
    {
        return lastElement;
    }

    public void setLastElement( ElementData lastElement )
    {
        this.lastElement = lastElement;
    }

    /**
     * The live map, so entries put by callers stay in the session.
     */
    public Map<Integer, FormatInfo> getHeadings()
    {
        return headings;
    }

    /**
     * The three uniqueness flags start true and change only through their setters.
     */
    private boolean uniqueRegions = true;
    private boolean uniqueBookmarks = true;
    private boolean uniqueHyperlinks = true;
    /**
     * Starts at 0 and only grows, by one per incTemplateNr call.
     */
    private int templateNr = 0;
    private Template template = null;
    private RPEMetadata metadata = null;
    /**
     * Changed only by offsetHeadingLevel, which adds its argument. A +2 then a -1 leaves 1, so a
     * matching negative call undoes an earlier positive one.
     */
    private int headingLevelOffset = 0;
    /**
     * Caption and table-of counters start at 0 and only rise through their inc methods, so a
     * getter returns how many inc calls came before it.
     */
    private int figureCaptionIndex = 0;
    private int tableCaptionIndex = 0;
    private int tableOfContentsIndex = 0;
    private int tableOfTablesIndex = 0;
    private int tableOfFiguresIndex = 0;
    /**
     * incIndent and decIndent move this by one with no bounds, so more decIndent than incIndent
     * calls make it negative.
     */
    private int indent = 0;

    /**
     * Heading stack and flags kept for callers. newLine starts true, and this class only changes
     * these values through their setters.
     */
    private Stack<Integer> headingContext = new Stack<Integer>();
    private boolean currentElementIsHeading = false;
    private boolean newLine = true;
    /**
     * The session-wide element stack, as distinct from the per-area stacks kept in TemplateArea
     * maps.
     */
    private Stack<ElementData> elementsStack = new Stack<ElementData>();
    private String currentArea = "";  //$NON-NLS-1$
    /**
     * Live list returned by getMasterPagesFlow; the session only stores it.
     */
    private List<String> masterPagesFlow = new ArrayList<String>();

    // main template area
    private TemplateArea mainTemplateArea = null;

    // all sub-templates areas
    private Map<String, TemplateArea> templateAreasMap = new HashMap<String, TemplateArea>();
    
    // class to keep the stack elements for a template area 
    public class TemplateArea
    {
        /**
         * Starts as an empty string, so getCurrentZone never returns null unless a caller sets
         * null.
         */
        private String currentZone = ""; //$NON-NLS-1$
        /**
         * Stacks of elements keyed by string. The map starts empty and setElementsStackMap swaps
         * the whole map, dropping every stack held before.
         */
        private Map<String, Stack<ElementData>> elementsStackMap = new HashMap<String, Stack<ElementData>>();
        
        public String getCurrentZone()
        {
            return currentZone;
        }

        public void setCurrentZone( String currentZone )
        {
            this.currentZone = currentZone;
        }
        
        public Map<String, Stack<ElementData>> getElementsStackMap()
        {
            return elementsStackMap;
        }

        public void setElementsStackMap( Map<String, Stack<ElementData>> elementsStackMap )
        {
            this.elementsStackMap = elementsStackMap;
        }
    }

    
    /**
     * The live map of sub-template areas, filled only by callers.
     */
    public Map<String, TemplateArea> getTemplateAreasMap()
    {
        return templateAreasMap;
    }
    
    /**
     * Null until setMainTemplateArea is called.
     */
    public TemplateArea getMainTemplateArea()
    {
        return this.mainTemplateArea;
    }
    
    public void setMainTemplateArea( TemplateArea mainTemplateArea )
    {
        this.mainTemplateArea = mainTemplateArea;
    }

    /**
     * TemplateArea is a non-static inner class, so an instance needs an enclosing session. This
     * factory builds one without callers writing session.new TemplateArea(); the result is not
     * stored anywhere.
     */
    public TemplateArea createTemplateArea()
    {
        return new TemplateArea();
    }

    /**
     * Each table-of getter returns the count of matching inc calls so far. After two
     * incTableOfContentsIndex calls it returns 2.
     */
    public int getTableOfContentsIndex()
    {
        return tableOfContentsIndex;
    }

    public void incTableOfContentsIndex()
    {
        tableOfContentsIndex++;
    }

    public int getTableOfTablesIndex()
    {
        return tableOfTablesIndex;
    }

    public void incTableOfTablesIndex()
    {
        tableOfTablesIndex++;
    }

    public int getTableOfFiguresIndex()
    {
        return tableOfFiguresIndex;
    }

    public void incTableOfFiguresIndex()
    {
        tableOfFiguresIndex++;
    }

    public String getCurrentArea()
    {
        return currentArea;
    }

    public void setCurrentArea( String currentArea )
    {
        this.currentArea = currentArea;
    }

    public Stack<ElementData> getElementsStack()
    {
        return elementsStack;
    }

    /**
     * Returns a fresh, empty stack that the session does not keep; the caller must store it, for
     * example in a TemplateArea map, or it is lost.
     */
    public Stack<ElementData> createElementsStack()
    {
        return new Stack<ElementData>();
    }

    /**
     * Builds an inner ElementData bound to this session. The result is not pushed or recorded, so
     * the caller decides where it goes.
     */
    public ElementData createElementData( OutputElementType elementType, Feature format )
    {
        return new ElementData( elementType, format );
    }

    public Stack<Integer> getHeadingContext()
    {
        return headingContext;
    }

    public boolean getCurrentElementIsHeading()
    {
        return currentElementIsHeading;
    }

    public void setCurrentElementIsHeading( boolean value )
    {
        currentElementIsHeading = value;
    }

    public boolean getNewLine()
    {
        return newLine;
    }

    public void setNewLine( boolean value )
    {
        newLine = value;
    }

    /**
     * Reads the figure caption counter, which only incFigureCaption raises; after three calls it
     * returns 3.
     */
    public int getFigureCaption()
    {
        return figureCaptionIndex;
    }

    public int getTableCaption()
    {
        return tableCaptionIndex;
    }

    public void incTableCaption()
    {
        tableCaptionIndex++;
    }

    public void incFigureCaption()
    {
        figureCaptionIndex++;
    }

    public void incIndent()
    {
        indent++;
    }

    public int getIndent()
    {
        return indent;
    }

    /**
     * No floor check: calling this at 0 gives -1.
     */
    public void decIndent()
    {
        indent--;
    }

    /**
     * Adds rather than sets, so offsets accumulate across calls until an opposite value cancels
     * them.
     */
    public void offsetHeadingLevel( int value )
    {
        headingLevelOffset += value;
    }

    public int getHeadingLevelOffset()
    {
        return headingLevelOffset;
    }

    public void setMPContext( String masterPage, EvaluationContext context )
    {
        mpContext.put( masterPage, context );
    }

    /**
     * Null for any master page name never passed to setMPContext.
     */
    public EvaluationContext getMPContext( String masterPage )
    {
        return mpContext.get( masterPage );
    }

    /**
     * Live list of merged-cell records. createMergeCellData does not add to it, so callers add
     * entries themselves.
     */
    private ArrayList<MergeCellData> mergeCellDataList = new ArrayList<MergeCellData>();

    /**
     * Only constructs the record with the given values. The arguments pass straight through in
     * table, row, column, row-merge, column-merge, format order.
     */
    public MergeCellData createMergeCellData( int table, int row, int column, int rowMerge, int columnMerge,
            FormatInfo format )
    {
        return new MergeCellData( table, row, column, rowMerge, columnMerge, format );
    }
    
    /**
     * The three create methods below build records bound to this session but leave the region,
     * hyperlink and bookmark lists untouched.
     */
    public RegionData createRegionData( Template template, String originalName, String newName )
    {
        return new RegionData( template, originalName, newName );
    }
    
    public HyperlinkData createHyperlinkData( Template template, String originalBkmName, String newBkmName, boolean isLocal )
    {
        return new HyperlinkData( template, originalBkmName, newBkmName, isLocal );
    }
    
    public BookmarkData createBookmarkData( Template template, String originalBkmName, String newBkmName )
    {
        return new BookmarkData( template, originalBkmName, newBkmName );
    }
    

    /**
     * Pairs an element type with a format. The format is typed as Feature, which is wider than the
     * FormatInfo used for the initial lastElement.
     */
    public class ElementData
    {
        private OutputElementType elementType = null;
        private Feature format = null;

        public ElementData( OutputElementType elementType, Feature format )
        {
            this.elementType = elementType;
            this.format = format;
        }

        public OutputElementType getElementType()
        {
            return elementType;
        }

        public void setElementType( OutputElementType elementType )
        {
            this.elementType = elementType;
        }

        public Feature getFormat()
        {
            return format;
        }

        public void setFormat( Feature format )
        {
            this.format = format;
        }
    }

    /**
     * Live list of column width records; setCellWidthDataArray replaces the list rather than
     * merging into it.
     */
    private ArrayList<CellWidthData> cellWidthDataArray = new ArrayList<CellWidthData>();

    public ArrayList<CellWidthData> getCellWidthDataArray()
    {
        return cellWidthDataArray;
    }

    public void setCellWidthDataArray( ArrayList<CellWidthData> cellWidthDataArray )
    {
        this.cellWidthDataArray = cellWidthDataArray;
    }

    /**
     * The argument order here is width, then table index, then column index, and it matches the
     * constructor below.
     */
    public CellWidthData createCellWidthData( int width, int tableIndex, int colIndex )
    {
        return new CellWidthData( width, tableIndex, colIndex );
    }

    /**
     * Holds a width for one column, identified by table index and column index.
     */
    public class CellWidthData
    {
        /**
         * The -1 and zero defaults are always overwritten, because the only constructor sets all
         * three fields.
         */
        private int width = -1;
        private int colIndex = 0;
        private int tableIndex = 0;

        public CellWidthData( int width, int tableIndex, int colIndex )
        {
            this.colIndex = colIndex;
            this.width = width;
            this.tableIndex = tableIndex;
        }

        public int getWidth()
        {
            return width;
        }

        public void setWidth( int width )
        {
            this.width = width;
        }

        public int getColIndex()
        {
            return colIndex;
        }

        public void setColIndex( int colIndex )
        {
            this.colIndex = colIndex;
        }

        public int getTableIndex()
        {
            return tableIndex;
        }

        public void setTableIndex( int tableIndex )
        {
            this.tableIndex = tableIndex;
        }
    }

    /**
     * Holds a table, row and column, two merge counts and a format. All of them come from the
     * constructor and can be changed through setters.
     */
    public class MergeCellData
    {
        private int table = 0;
        private int row = 0;
        private int column = 0;
        private int rowMerge = 0;
        private int columnMerge = 0;
        private FormatInfo format = null;

        public MergeCellData( int table, int row, int column, int rowMerge, int columnMerge, FormatInfo format )
        {
            this.table = table;
            this.row = row;
            this.column = column;
            this.rowMerge = rowMerge;
            this.columnMerge = columnMerge;
            this.format = format;
        }

        public int getTable()
        {
            return table;
        }

        public void setTable( int table )
        {
            this.table = table;
        }

        public int getRow()
        {
            return row;
        }

        public void setRow( int row )
        {
            this.row = row;
        }

        public int getColumn()
        {
            return column;
        }

        public void setColumn( int column )
        {
            this.column = column;
        }

        public int getRowMerge()
        {
            return rowMerge;
        }

        public void setRowMerge( int rowMerge )
        {
            this.rowMerge = rowMerge;
        }

        public int getColumnMerge()
        {
            return columnMerge;
        }

        public void setColumnMerge( int columnMerge )
        {
            this.columnMerge = columnMerge;
        }

        public FormatInfo getFormat()
        {
            return format;
        }

        public void setFormat( FormatInfo format )
        {
            this.format = format;
        }
    }

    /**
     * TableData class.
     */
    public class TableData
    {
        /**
         * Data structure at each position.
         */
        public class Position
        {
            /**
             * Public fields, so callers and the TableData methods change them in place on the
             * object sitting on the stack.
             */
            public int table = 0;
            public int row = 0;
            public int cell = 0;

            /**
             * Position constructor.
             * 
             * @param table
             *            Table reference
             * @param row
             *            Row reference
             * @param cell
             *            Cell reference
             */
            Position( int table, int row, int cell )
            {
                this.table = table;
                this.row = row;
                this.cell = cell;
            }
        }

        /**
         * Only ever incremented, never lowered or reset, so every table gets a distinct number for
         * the whole session. For example, begin gives 1, a nested begin gives 2, end, then begin
         * gives 3.
         */
        private int curtable = 0;
        /**
         * The top of this stack is the innermost open table. Every method below except beginTable
         * works on the top entry, so beginTable must come first; peek or pop on an empty
         * java.util.Stack throws EmptyStackException.
         */
        public Stack<Position> data = new Stack<Position>();

        /**
         * Move to next cell
         */
        public void incCell()
        {
            // Changes the Position object in place, so the new cell index is seen through the
            // stack without pushing anything.
            Position index = data.peek();
            index.cell++;
        }

        /**
         * Move to next row
         */
        public void incRow()
        {
            // Moving to a new row restarts the cell count. Row 2, cell 4 becomes row 3, cell 0.
            Position index = data.peek();
            index.row++;
            index.cell = 0;
        }

        /**
         * Begin table.
         */
        public void beginTable()
        {
            curtable++;
            // Each new table starts at row 0 and cell 0 under its freshly raised number.
            data.push( new Position( curtable, 0, 0 ) );
        }

        /**
         * End table.
         */
        public void endTable()
        {
            // Pops the innermost table so the enclosing one, if any, becomes current again with
            // its own row and cell intact. Its number is not reused.
            data.pop();
        }

        /**
         * Return current cell reference
         * 
         * @return Cell index
         */
        public int getCell()
        {
            // The getters only peek, so reading a position never changes it.
            Position index = data.peek();
            return index.cell;
        }

        /**
         * Return current row reference
         * 
         * @return Row index
         */
        public int getRow()
        {
            Position index = data.peek();
            return index.row;
        }

        /**
         * Return current table reference
         * 
         * @return Current table index
         */
        public int getTable()
        {
            Position index = data.peek();
            return index.table;
        }
    }

    /**
     * Regions data class.
     */
    public class RegionData
    {
        /**
         * Public fields set by the constructor: the template plus the name before and after
         * renaming.
         */
        public Template template = null;
        public String originalName = null;
        public String newName = null;

        /**
         * RegionData constructor.
         * 
         * @param template
         *            Initial template
         * @param originalName
         *            Original name
         * @param newName
         *            New name
         */
        public RegionData( Template template, String originalName, String newName )
        {
            this.template = template;
            this.originalName = originalName;
            this.newName = newName;
        }
    }

    /**
     * Munged hyperlinks data class.
     */
    public class HyperlinkData
    {
        /**
         * Public fields set by the constructor, except bookmarkFound, which starts false and is
         * not set there.
         */
        public Template template = null;
        public String originalBkmName = null;
        public String newBkmName = null;
        public boolean isLocal = false;
        public boolean bookmarkFound = false;

        /**
         * HyperlinkData constructor.
         * 
         * @param template
         *            Initial template
         * @param originalBkmName
         *            Original bookmark name
         * @param newBkmName
         *            New bookmark name
         * @param islocal
         *            Local bookmark or not
         */
        public HyperlinkData( Template template, String originalBkmName, String newBkmName, boolean islocal )
        {
            this.template = template;
            this.originalBkmName = originalBkmName;
            this.newBkmName = newBkmName;
            this.isLocal = islocal;
        }
    }

    /**
     * Munged Bookmark data class
     */
    public class BookmarkData
    {
        /**
         * Public fields holding the template and the bookmark name before and after renaming.
         */
        public Template template = null;
        public String originalBkmName = null;
        public String newBkmName = null;

        /**
         * BookmarkData constructor.
         * 
         * @param template
         *            Initial template
         * @param originalBkmName
         *            Original bookmark name
         * @param newBkmName
         *            New bookmark name
         */
        public BookmarkData( Template template, String originalBkmName, String newBkmName )
        {
            this.template = template;
            this.originalBkmName = originalBkmName;
            this.newBkmName = newBkmName;
        }
    }

    /**
     * Null until createSession has stored the runtime metadata.
     */
    public RPEMetadata getMetadata()
    {
        return metadata;
    }

    /**
     * Returns style manager.
     * 
     * @return The style manager
     */
    public StyleManager getStyleManager()
    {
        return styleManager;
    }

    /**
     * Set the style manager.
     * 
     * @param styleManager
     *            The style manager
     */
    public void setStyleManager( StyleManager styleManager )
    {
        this.styleManager = styleManager;
    }

    /**
     * @return evaluationContext
     */
    public EvaluationContext getContext()
    {
        return context;
    }

    /**
     * @param context
     *            evaluationContext
     */
    public void setContext( EvaluationContext context )
    {
        this.context = context;
    }

    /**
     * Creates the output plan session. The session:
     * <ul>
     * <li>prepares the output configuration</li>
     * <li>creates the output drivers and renderers</li>
     * <li>creates the output queue.</li>
     * </ul>
     * 
     * @param spec
     *            document specification.
     * @throws RPEException
     *             If cannot create the driver manager.
     */
    public void createSession( RPEDocumentSpecification spec ) throws RPEException
    {
        // prepare must run before createOutputDrivers, because the driver step reads
        // outputResultArray, which prepare fills. Metadata is stored next and the queue is built
        // last from the output buffering property. If driver setup throws, the queue is never
        // created.
        this.prepare( spec );

        // Store metadata
        this.metadata = spec.getRuntime().getMetadata();

        // Prepare the drivers and renderers if needed.
        this.createOutputDrivers( spec );

        // Create the output queue.
        this.createQueue( this.getOutputBufferingValue( spec ) );
    }
    
    /**
     * Return evaluator.
     * 
     * @return Evaluator.
     */
    public IEvaluator getEvaluator()
    {
        return evaluator;
    }
     
    /**
     * Prepares the output for the content generation.
     * 
     * @param spec
     *            Document specification object.
     */
    private void prepare( RPEDocumentSpecification spec )
    {
        // Builds one result per output in order. Its properties are rebuilt from each property's
        // name and raw value, with the visible, editable and required flags copied across.
        for( RPEOutput output : spec.getRuntime().getOutputs() )
        {
            RPEResult result = new RPEResult();

            for( String propName : output.getProperties() )
            {
                Property outProp = output.getProperty( propName );
                Property newProp = PropertyUtils.makeProperty( outProp.getName(), "", outProp.getValue().getRawValue() ); //$NON-NLS-1$
                newProp.setVisible( outProp.isVisible() );
                newProp.setEditable( outProp.isEditable() );
                newProp.setRequired( outProp.isRequired() );

                result.addProperty( newProp );
            }
            // Read the type property
            Property proptype = result.getProperty( "type" ); //$NON-NLS-1$
            // The type text becomes part of the temporary folder and file names if the path turns
            // out to be empty.
            String type = proptype.getValue().getContent().toString();
            
            // Read the extension property
            Property proptext = result.getProperty( PROPERTY_EXTENSION );
            String extension = null;
            
            // When there is no extension property, or it has no value, the extension falls back to
            // "out".
            if (proptext != null && proptext.getValue() != null)
            {
                extension = proptext.getValue().getRawValue();
            }
            else
            {
                extension = "out"; //$NON-NLS-1$
            }
            // Check if the path is empty or not
            Property proppath = result.getProperty( "path" ); //$NON-NLS-1$
            String path = proppath.getValue().getContent().toString();

            // Only an empty path gets a generated temporary file here. A non-empty path is kept as
            // given and is checked later, when its driver is set up.
            if( path.equals( "" ) )
            {
                // Timestamp in milliseconds used in both the folder and the file name. With fileID
                // 12345, type pdf and extension pdf, the file is
                // <workarea>/output/out_12345_pdf/pdf_12345.pdf.
                String fileID = new StringBuilder().append( System.currentTimeMillis() ).toString();
                String tmpdir = AppUtils.getProductWorkarea();
                String session = new StringBuilder().append( "output" ) //$NON-NLS-1$
                        .append( File.separator ).append( "out_" ).append( fileID ).append( "_" ).append( type )
                        .toString();

                // The 100 ms pause makes the next output in this loop get a different millisecond
                // stamp, and so a different folder. An interruption is only logged and the output
                // is still prepared.
                try
                {
                    // Sleep to ensure non-duplicated tmp folder, if we are in a
                    // fast concurrency..
                    Thread.sleep( 100 );
                }
                catch( InterruptedException e )
                {
                    RPELog.getInstance().logMessage( "3081", null, e, Messages.getInstance() ); // show warning //$NON-NLS-1$
                }

                File tmp = new File( tmpdir, session );
                // The folder tree is created before the file path is built. The boolean result of
                // mkdirs is not checked.
                tmp.mkdirs();

                // The absolute form of the folder is used, so the stored path does not depend on
                // the working directory.
                session = tmp.getAbsolutePath();

                String ext = new StringBuilder().append( "." ).append( extension ).toString(); //$NON-NLS-1$
                tmp = new File( session, new StringBuilder().append( type ).append( "_" ).append( fileID ).append( ext )
                        .toString() );

                // The path property of the result now holds the absolute temp file path, which
                // createOutputDrivers reads next.
                proppath.setValue( new Value( "", tmp.getAbsolutePath() ) ); //$NON-NLS-1$

                // Only results whose path was generated carry this marker.
                Property istemp = PropertyUtils.makeProperty( TEMP_OUTPUT, "", "true" ); //$NON-NLS-1$ //$NON-NLS-2$

                result.addProperty( istemp );
            }
            // The result is added whether or not its path was replaced.
            outputResultArray.add( result );
        }
    }

    /**
     * Return Output results.
     * 
     * @return outputResultArray
     */
    public List<RPEResult> getOutputResults()
    {
        return outputResultArray;
    }

    /**
     * This method used to deal with wrong output paths: the output is redirected to a temporary file in the
     * product work area.
     * 
     * @param output
     *            The output whose path is replaced
     */
    private void handleWrongOutputPaths( RPEResult output )
    {
        // Used when the parent folder of a non-empty path cannot be created. It builds a temp path
        // the same way prepare does and writes it into the given result in place. Because this
        // happens before setOutput, the driver receives the redirected path.
        Property proppath = output.getProperty( "path" ); //$NON-NLS-1$
        Property proptype = output.getProperty( "type" ); //$NON-NLS-1$
        String type = proptype.getValue().getContent().toString();
        
        // Read the extension property
        Property proptext = output.getProperty( PROPERTY_EXTENSION );
        String extension = null;
        
        if (proptext != null && proptext.getValue() != null)
        {
            extension = proptext.getValue().getRawValue();
        }
        else
        {
            extension = "out"; //$NON-NLS-1$
        }

        // Same naming scheme as in prepare: with fileID 12345, type html and extension htm, the
        // file becomes <workarea>/output/out_12345_html/html_12345.htm.
        String fileID = new StringBuilder().append( System.currentTimeMillis() ).toString();
        String tmpdir = AppUtils.getProductWorkarea();
        String session = new StringBuilder().append( "output" ) //$NON-NLS-1$
                .append( File.separator ).append( "out_" ).append( fileID ).append( "_" ).append( type ).toString();

        // The pause keeps two redirected outputs from landing in the same millisecond folder. An
        // interrupt is logged and the redirect still goes ahead.
        try
        {
            // sleep to ensure non-duplicated tmp folder, if we are in a fast concurrency..
            Thread.sleep( 100 );
        }
        catch( InterruptedException e )
        {
            RPELog.getInstance().logMessage( "3082", null, e, Messages.getInstance() ); // show warning //$NON-NLS-1$
        }

        File tmp = new File( tmpdir, session );
        tmp.mkdirs();

        session = tmp.getAbsolutePath();

        String ext = new StringBuilder().append( "." ).append( extension ).toString(); //$NON-NLS-1$
        tmp = new File( session, new StringBuilder().append( type ).append( "_" ).append( fileID ).append( ext )
                .toString() );
        // Overwrites the old path on the same Property object, so any later read of "path" from
        // this result sees the temp file.
        proppath.setValue( new Value( "", tmp.getAbsolutePath() ) ); //$NON-NLS-1$

        // Marks the redirected output as temporary, the same way prepare marks generated paths.
        Property istemp = PropertyUtils.makeProperty( TEMP_OUTPUT, "", "true" ); //$NON-NLS-1$//$NON-NLS-2$
        output.addProperty( istemp );

    }

    /**
     * Creates the output drivers configuration from the output specification.
     * 
     * @param spec
     *            Document specification with a output configuration section.
     * @throws RPEException
     *             If the driver cannot be created.
     */
    private void createOutputDrivers( RPEDocumentSpecification spec ) throws RPEException
    {
        // One factory per interface. The factories create instances from implementation names read
        // from the configuration.
        ClassFactory<INodeRenderer> factoryNodeRender = new ClassFactory<INodeRenderer>();
        ClassFactory<IValueRenderer> factoryValueRender = new ClassFactory<IValueRenderer>();
        ClassFactory<IOutputDriver> factoryOutputDriver = new ClassFactory<IOutputDriver>();

        // outputDriverObj is reused across all loop iterations, so it can still hold the driver
        // created in an earlier pass.
        INodeRenderer nodeRenderer = null;
        IValueRenderer valueRenderer = null;
        IOutputDriver outputDriverObj = null;

        // Get output section from config
        RPEConfiguration configuration = spec.getConfig();
        List<RPEOutputDriver> registeredOutputDrivers = configuration.getOutputConfig().getOutputDrivers();

        // Checked after prepare has already run; with zero outputs prepare did nothing, and this
        // throws before any driver or renderer is registered.
        if( spec.getRuntime().getOutputs().size() == 0 )
        {
            throw new RPEException( Messages.getInstance().getMessage( "output.error.no_output" ) ); //$NON-NLS-1$
        }

        Property property = null;
        String type = null;
        String driver = null;
        String path = null;
        Property propertyConfigDriver = null;

        // For each output, create the output drive object and add to manager
        for( RPEResult output : this.outputResultArray )
        {
            // Every result is expected to carry type, driver and path properties, read here as
            // text.
            Property prop = null;

            prop = output.getProperty( "type" ); //$NON-NLS-1$
            type = prop.getValue().getContent().toString();

            prop = output.getProperty( "driver" ); //$NON-NLS-1$
            driver = prop.getValue().getContent().toString();

            prop = output.getProperty( "path" ); //$NON-NLS-1$
            path = prop.getValue().getContent().toString();

            // prepare replaces empty paths, so this throws only when the path content is still
            // empty at this point. The message names the output type.
            if( path.equals( "" ) ) //$NON-NLS-1$
            {
                String message = Messages.getInstance().getMessage( "output.error.emptyoutput", //$NON-NLS-1$
                        new String[] { type } );
                throw new OutputException( message );
            }

            // The "eval" driver name means choose the driver by output type and score rather than
            // by name.
            if( "eval".equals( driver ) ) //$NON-NLS-1$
            {
            	// check best driver
                IOutputDriver bestOutputDriverObj = null;
                // Starting at 0 with a strict comparison means only a positive score can win, and
                // on a tie the earlier registered driver is kept. Scores 3, 7, 7 select the first
                // driver that scored 7.
                int score = 0;

                for( RPEOutputDriver outputDriver : registeredOutputDrivers )
                {
                    // Registered drivers without a "type" property, or with a different type, are
                    // skipped.
                    propertyConfigDriver = outputDriver.getProperty( "type" ); //$NON-NLS-1$

                    if( propertyConfigDriver != null && propertyConfigDriver.getValue().getRawValue().equals( type ) )
                    {
                        propertyConfigDriver = outputDriver.getProperty( "implementation" ); //$NON-NLS-1$

                        try
                        {
                            outputDriverObj = factoryOutputDriver.createInterfaceInst( IOutputDriver.class,
                                    propertyConfigDriver.getValue().getRawValue() );
                        }
                        catch( RPEException e )
                        {
                            RPELog.getInstance().logMessage( "3083", null, e, Messages.getInstance() ); //$NON-NLS-1$
                        }

                        if( outputDriverObj.getScore() > score )
                        {   // keep driver with higher score
                            score = outputDriverObj.getScore();
                            bestOutputDriverObj = outputDriverObj;
                        }
                    }
                }
                
                // A score above 0 means some matching driver won. Otherwise no driver is
                // registered for this output and no error is raised.
                if( score > 0 )
                {
                    // When the parent folder of the path cannot be created, the problem is logged
                    // and the output is redirected to a temp file before the driver receives it.
                    if( !FileUtils.createFileParent( path ) )
                    {
                        // If the path is not correct, output to tmp dir
                        RPELog.getInstance().logMessage( "3084", new String[] { path, type }, null, Messages.getInstance() ); //$NON-NLS-1$
                        this.handleWrongOutputPaths( output );
                    }   

                    bestOutputDriverObj.setOutput( output );
                    driverManager.addDriver( bestOutputDriverObj );
                }
            }
            else
            {
                // An explicit driver name matches on the "name" property. Every registered driver
                // with that name and a positive score is added, so duplicate names give one output
                // several drivers.
                for( RPEOutputDriver outputDriver : registeredOutputDrivers )
                {
                    propertyConfigDriver = outputDriver.getProperty( "name" ); //$NON-NLS-1$

                    if( propertyConfigDriver.getValue().getRawValue().equals( driver ) )
                    {
                        propertyConfigDriver = outputDriver.getProperty( "implementation" ); //$NON-NLS-1$

                        try
                        {
                            outputDriverObj = factoryOutputDriver.createInterfaceInst( IOutputDriver.class,
                                    propertyConfigDriver.getValue().getContent().toString() );
                        }
                        catch( OutputException e )
                        {
                            RPELog.getInstance().logMessage( "3085", null, e, Messages.getInstance() ); //$NON-NLS-1$
                            // A driver that cannot be instantiated is logged and skipped, and the
                            // loop goes on to the next registered driver.
                            continue;
                        }
                        catch( RPEException e )
                        {
                            RPELog.getInstance().logMessage( "3086", null, e, Messages.getInstance() ); //$NON-NLS-1$
                            continue;
                        }

                        // A driver scoring 0 or less is created but never registered or given the
                        // output.
                        if( outputDriverObj.getScore() > 0 ) // add checking that driver is valid for this engine..
                        {
                            if( !FileUtils.createFileParent( path ) )
                            {
                                // If the path is not correct, output to tmp dir
                                RPELog.getInstance().logMessage( "3087", new String[] { path, type }, null, Messages.getInstance() ); //$NON-NLS-1$
                                this.handleWrongOutputPaths( output );
                            }

                            outputDriverObj.setOutput( output );
                            driverManager.addDriver( outputDriverObj );
                        }
                    }
                }
            }
        }

        // Get the user defines node renderers
        List<RPEOutputNodeRenderer> nodeRenderers = configuration.getOutputConfig().getNodeRenderers();

        // Each configured node renderer is instantiated from its "implementation" name and
        // registered under its "target" text. Failures are logged and skipped, so one bad entry
        // does not stop the rest.
        for( RPEOutputNodeRenderer altairNodeRenderer : nodeRenderers )
        {
            property = altairNodeRenderer.getProperty( "implementation" ); //$NON-NLS-1$

            try
            {
                nodeRenderer = factoryNodeRender.createInterfaceInst( INodeRenderer.class,
                        property.getValue().getRawValue() );
            }
            catch( RPEException e )
            {
                RPELog.getInstance().logMessage( "3088", null, e, Messages.getInstance() ); //$NON-NLS-1$
                continue;
            }

            property = altairNodeRenderer.getProperty( "target" ); //$NON-NLS-1$
            nodeRendererManager.addNodeRender( property.getValue().getContent().toString(), nodeRenderer );
        }

        // Get the user defined value renderers
        List<RPEOutputValueRenderer> valueRenderers = configuration.getOutputConfig().getValueRenderers();
        // The composite default is set before any user renderer is added, so a default exists even
        // when none are configured.
        valueRendererManager.setDefaultRenderer( new CompositeValueRenderer() );

        // User value renderers follow the same pattern as node renderers: instantiate, skip on
        // failure, register by target.
        for( RPEOutputValueRenderer altairValueRenderer : valueRenderers )
        {
            property = altairValueRenderer.getProperty( "implementation" ); //$NON-NLS-1$

            try
            {
                valueRenderer = factoryValueRender.createInterfaceInst( IValueRenderer.class,
                        property.getValue().getRawValue() );
            }
            catch( RPEException e )
            {
                RPELog.getInstance().logMessage( "3089", null, e, Messages.getInstance() ); //$NON-NLS-1$
                continue;
            }

            property = altairValueRenderer.getProperty( "target" ); //$NON-NLS-1$
            valueRendererManager.addValueRender( property.getValue().getContent().toString(), valueRenderer );
        }

    }

    /**
     * Returns the output buffering value coming from the document specification.
     * 
     * @param spec
     *            Document specification
     * @return The output buffering value
     */
    public int getOutputBufferingValue( RPEDocumentSpecification spec )
    {
        // Reads the buffer size from the output configuration, not from a particular output.
        RPEOutputConfig config = spec.getConfig().getOutputConfig();

        Property buffSizeProp = config.getProperty( PROPERTY_OUTPUT_BUFFERING );

        // A missing property or a null value gives the 10000 default directly.
        if( buffSizeProp != null && buffSizeProp.getValue() != null )
        {
            String buffsize = buffSizeProp.getValue().getRawValue();
            // The raw text is parsed with 10000 passed as the fallback value, so "5000" yields
            // 5000.
            return NumberUtils.parseInt( buffsize, DEFAULT_BUFFER_SIZE );
        }
        else
        {
            return DEFAULT_BUFFER_SIZE;
        }
    }

    /**
     * Create the output queue
     * 
     * @param size
     *            Maximum size of the queue
     */
    public void createQueue( int size )
    {
        // Replaces any existing queue with a new one of the given maximum size.
        this.outputQueue = new OutputQueue( size );
    }

    /**
     * Clear Drivers
     */
    public void clear()
    {
        // Only the driver manager is cleared. Renderers, results, counters and stacks stay as they
        // are.
        this.driverManager.clear();
    }

    /**
     * Returns driver manager.
     * 
     * @return driverManager
     */
    public DriverManager getDriverManager()
    {
        return this.driverManager;
    }

    /**
     * Set Driver manager.
     * 
     * @param driverManager
     *            The driver manager
     */
    public void setDriverManager( DriverManager driverManager )
    {
        this.driverManager = driverManager;
    }

    public NodeRendererManager getNodeRendererManager()
    {
        return this.nodeRendererManager;
    }

    public ValueRendererManager getValueRendererManager()
    {
        return this.valueRendererManager;
    }

    public OutputQueue getOutputQueue()
    {
        return this.outputQueue;
    }

    /**
     * Returns the live list, so entries added by callers persist in the session.
     */
    public ArrayList<MergeCellData> getMergeCellDataList()
    {
        return this.mergeCellDataList;
    }

    /**
     * Replaces the list reference rather than copying entries into the current list.
     */
    public void setMergeCellDataList( ArrayList<MergeCellData> mergeCellData )
    {
        this.mergeCellDataList = mergeCellData;
    }

    /**
     * The single TableData shared by table code; setTableData swaps it, and the new object brings
     * its own table numbering and stack.
     */
    public TableData getTableData()
    {
        return this.tableData;
    }

    public void setTableData( TableData tableData )
    {
        this.tableData = tableData;
    }

    /**
     * Set session evaluator.
     * 
     * @param evaluator
     *            The evaluator
     */
    public void setEvaluator( IEvaluator evaluator )
    {
        this.evaluator = evaluator;
    }

    /**
     * The region, hyperlink and bookmark getters all return the live lists, and their setters
     * replace the list references.
     */
    public ArrayList<RegionData> getRegionDataArray()
    {
        return this.regionDataArray;
    }

    public void setRegionDataArray( ArrayList<RegionData> regionDataArray )
    {
        this.regionDataArray = regionDataArray;
    }

    public boolean hasUniqueRegions()
    {
        return uniqueRegions;
    }

    public void setUniqueRegions( boolean uniqueRegions )
    {
        this.uniqueRegions = uniqueRegions;
    }

    public ArrayList<HyperlinkData> getHyperlinkDataArray()
    {
        return this.hyperlinkDataArray;
    }

    public void setHyperlinkDataArray( ArrayList<HyperlinkData> hyperlinkDataArray )
    {
        this.hyperlinkDataArray = hyperlinkDataArray;
    }

    public boolean hasUniqueBookmarks()
    {
        return uniqueBookmarks;
    }

    public void setUniqueBookmarks( boolean uniqueBookmarks )
    {
        this.uniqueBookmarks = uniqueBookmarks;
    }

    public boolean hasUniqueHyperlinks()
    {
        return uniqueHyperlinks;
    }

    public void setUniqueHyperlinks( boolean uniqueHyperlinks )
    {
        this.uniqueHyperlinks = uniqueHyperlinks;
    }

    public ArrayList<BookmarkData> getBookmarkDataArray()
    {
        return this.bookmarkDataArray;
    }

    public void setBookmarkDataArray( ArrayList<BookmarkData> bookmarkDataArray )
    {
        this.bookmarkDataArray = bookmarkDataArray;
    }

    public int getTemplateNr()
    {
        return templateNr;
    }

    /**
     * Raises the template counter by one; nothing lowers it.
     */
    public void incTemplateNr()
    {
        templateNr++;
    }

    public Template getTemplate()
    {
        return template;
    }

    public void setTemplate( Template template )
    {
        this.template = template;
    }

    /**
     * Live list and live map, filled only by callers.
     */
    public List<String> getMasterPagesFlow()
    {
        return this.masterPagesFlow;
    }

    public Map<String, MasterPage> getMasterPages()
    {
        return this.masterPages;
    }

    public void setCurrentMasterPageName( String currentMasterPageName )
    {
        this.currentMasterPageName = currentMasterPageName;
    }

    /**
     * An empty string until a name is set, never null by default.
     */
    public String getCurrentMasterPageName()
    {
        return this.currentMasterPageName;
    }

    public void setFirstPage( boolean firstPage )
    {
        this.firstPage = firstPage;
    }

    /**
     * False until setFirstPage(true) is called.
     */
    public boolean isFirstPage()
    {
        return this.firstPage;
    }
    
    /**
     * Null until setUrlDataProvider is called; the session only stores and returns it.
     */
    private URLDataProvider urlDataProvider = null;
    
    /**
     * Sets URL data provider
     * 
     * @param urlDataProvider URL provider
     */
    public void setUrlDataProvider(URLDataProvider urlDataProvider)
    {
        this.urlDataProvider = urlDataProvider;
    }
    
    public URLDataProvider getUrlDataProvider()
    {
        return urlDataProvider;
    }
    
    
    //
    // Output locale, may differ from the default session locale; may be null
    //
    private ULocale outputLocale = null;
    
    /**
     * Sets the output locale
     * 
     * @param outputLocale
     *            The output locale
     */
    public void setOutputLocale( ULocale outputLocale )
    {
        // Stores the given locale as is, including null.
        this.outputLocale = outputLocale;
    }
    
    /**
     * Gets the output locale
     * 
     * @return outputLocale output locale
     */
    public ULocale getOutputLocale()
    {
        return outputLocale;
    }
}
