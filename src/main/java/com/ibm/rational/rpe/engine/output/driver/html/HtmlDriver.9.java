package com.ibm.rational.rpe.engine.output.driver.html;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.utils.NumberUtils;
import com.ibm.rational.rpe.engine.output.driver.DriverHelpers;
import com.ibm.rational.rpe.engine.output.driver.IOutputDriver;
import com.ibm.rational.rpe.engine.output.driver.OutputElementType;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class HtmlDriver implements IOutputDriver
{

    private Writer cssWriterTemplateStyles;

    private class CssSubclass{
        String content="";
    };

    
    private CssSubclass cssDefCellStyleSubclass = new CssSubclass();
    
	private Map<String,String> specialProperties = new HashMap<String,String>();
    
	private Borders borders = null;
    
    /**
     * class used to help in handling borders
     */
    private class Borders
	{
		public Borders()
		{
			
		}
		boolean topBorderStyleIsSet =  false;
		boolean leftBorderStyleIsSet = false;
		boolean rightBorderStyleIsSet = false;
		boolean bottomBorderStyleIsSet = false;
		
		boolean topBorderWidthIsSet = false;
		boolean leftBorderWidthIsSet = false;
		boolean rightBorderWidthIsSet = false;
		boolean bottomBorderWidthIsSet = false;
	};    

    

	private void handleBottomCellBorderStyleProperty(OutputElementType element, String value)
	{
		String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-style : " + val + ";";			
		}
		
    }
    
	
	private void handleRightCellBorderStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-style : " + val + ";";			
		}
		
    }
    
	
	private void handleTopCellBorderStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-style : " + val + ";";			
		}
		
    }
    
	
	private void handleAllCellBordersStyleProperty(OutputElementType element, String value)
	{
    	String val = getBorderStyle(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-style : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-style : " + val + ";";			
		}
    }
    
	
	private void handleLeftCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-width : " + value + ";";			
		}
    }
    
	
	private void handleBottomCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-width : " + value + ";";			
		}
    }
    
	
	private void handleRightCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-width : " + value + ";";			
		}
    }
    
	
	private void handleTopCellBorderWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-width : " + value + ";";			
		}
    }
    
	
	private void handleAllCellBordersWidthProperty(OutputElementType element, String value)
	{
    	if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-width : " + value + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-width : " + value + ";";			
		}
    }
    
	
	private void handleLeftCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-color : " + val + ";";			
		}
		
    }
    
	
	private void handleBottomCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-color : " + val + ";";			
		}
    }
    
	
	private void handleRightCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-color : " + val + ";";			
		}
		
    }
    
	
	private void handleTopCellBorderColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-color : " + val + ";";			
		}
		
    }
    
	
	private void handleAllCellBordersColorProperty(OutputElementType element, String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		if (cssDefCellStyleSubclass != null){
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-bottom-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-top-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-right-color : " + val + ";";
			
			cssDefCellStyleSubclass.content += "\r\n";
			cssDefCellStyleSubclass.content += "border-left-color : " + val + ";";
			
		}
    }
    
    
    private void handleCellTextBottomPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-bottom : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }
    
	
	private void handleCellTextRightPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-right : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }
    
	
	private void handleCellTextLeftPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-left : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }
    
	
	private void handleAllCellTextPaddings(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-top : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd(); 

        writeToCssFile("padding-left : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd(); 

        writeToCssFile("padding-right : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
        
        writeToCssFile("padding-bottom : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }
    
	
	private void handleCellTextTopPadding(String value)
	{
    	double val = NumberUtils.parseDouble(value, -1);
        if (val < 0) return;
        writeToCssFile("padding-top : " + String.valueOf(val), cssWriterTemplateStyles);
        setLineEnd();
    }
    
	
	private void handleTextBackgroundColorProperty(String value)
	{
    	String val = getColor(value);
    	if (val == null) return;
    	
		writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
		setLineEnd();
    }
    
	
	private void handleParagraphBackgroundColorProperty(String value)
    {
    	String val = getColor(value);
    	if (val == null) return;
    	
    	writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
        setLineEnd();
    }
	
	
	private void handleCellBackgroundColorProperty(String value)
    {
    	String val = getColor(value);
    	if (val == null) return;
    	
        writeToCssFile("background-color :" + val, cssWriterTemplateStyles); //$NON-NLS-1$
        setLineEnd();
    }
	
	
	/**
	 * cell width
	 * @param value
	 */
	public void handleCellWidthProperty(String value)
	{
		//get rid of % (if there is such)
		int percentIndex = value.indexOf("%"); //$NON-NLS-1$
    	if (percentIndex == -1) 
    	{
    		double val = NumberUtils.parseDouble(value, 0);
            if (val > 0)
            {
            	writeToCssFile("width : " + val,  cssWriterTemplateStyles);//$NON-NLS-1$
                setLineEnd();
            }
    	}
    	else
    	{
    		value = value.substring(0, percentIndex);
     		double val = NumberUtils.parseDouble(value, 0);
     		if (val > 0)
            {
     			writeToCssFile("width : " + val + "%",  cssWriterTemplateStyles);//$NON-NLS-1$ //$NON-NLS-2$
                setLineEnd();
            }
    	}
    }
    
	
	private void handleBorders()
    {
    	if (borders.topBorderWidthIsSet && !borders.topBorderStyleIsSet)
    	{
    		handleTopBorderStyleProperty("single");    		
    	}
    	
    	else if (!borders.topBorderWidthIsSet && borders.topBorderStyleIsSet)
    	{
    		handleTopBorderWidthProperty("1");    		
    	}
    	if (borders.leftBorderWidthIsSet && !borders.leftBorderStyleIsSet)
    	{
    		handleLeftBorderStyleProperty("single");    		
    	}
    	
    	else if (!borders.leftBorderWidthIsSet && borders.leftBorderStyleIsSet)
    	{
    		handleLeftBorderWidthProperty("1");    		
    	}
    	if (borders.rightBorderWidthIsSet && !borders.rightBorderStyleIsSet)
    	{
    		handleRightBorderStyleProperty("single");
    	}
    	
    	else if (!borders.rightBorderWidthIsSet && borders.rightBorderStyleIsSet)
    	{
    		handleRightBorderWidthProperty("1");
    	}
    	if (borders.bottomBorderWidthIsSet && !borders.bottomBorderStyleIsSet)
    	{
    		handleBottomBorderStyleProperty("single");
    	}
    	
    	else if (!borders.bottomBorderWidthIsSet && borders.bottomBorderStyleIsSet)
    	{
    		handleBottomBorderWidthProperty("1");
    	}
    }
	
	
	public void createStyle(String id, Feature format)
    {
    	OutputElementType element = null;

    	
    	borders = new Borders();
    	    	
    	if (id != null){
    		element = OutputElementType.valueOf(id);
    	}
    	
    	specialProperties.clear();
        DriverHelpers.parseFormat(element, format, this, null);       
    	        
        handleBorders();
        
        writeSpecialProperties();
        
        specialProperties.clear();
        
        writeToCssFile("}\r\n", cssWriterTemplateStyles);
        
    }
    
}
