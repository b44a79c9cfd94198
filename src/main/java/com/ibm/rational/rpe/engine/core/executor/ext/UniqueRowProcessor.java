package com.ibm.rational.rpe.engine.core.executor.ext;

import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.FormatInfo;
import com.ibm.rational.rpe.common.utils.PropertyUtils;
import com.ibm.rational.rpe.engine.evaluator.EvaluationContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Skips rows marked "once per table" when their table was flagged as repeated, or when the last
 * processed element lies in the same table.
 */
public class UniqueRowProcessor implements ITemplateElementProcessor
{
	private String previousElementID = null;
	private Element previousElement = null;
	
	// for previous element within the current instance use this.
	private Map<String, Object> tableInfo = new HashMap<String, Object>();
	
	@Override
	public boolean beginElement(Element element, int level, EvaluationContext context, boolean isIteration) {
		
		// Iterations skip every check and leave the saved state unchanged.
		if (isIteration)
			// iterations always pass.
			return true;
		
		// search for tables.
		if (element.getId().equals(previousElementID) && element.getTag().equals("table")) {
			
			// The last processed element was this same table, so it is running again. Flag it so
			// its once-per-table rows are skipped.
			tableInfo.put(element.getId(), true);
		}
		
		if (element.getTag().equals("row"))
		{
			// search for parent table.
			Element table = element.getParent();
			while (table != null) {
				if (table.getTag().equals("table"))
					break;
				table = table.getParent();
			}
			
			if (table != null) {
	            boolean oncePerTable = false;

	            // Get the drop-down for the "once per table" property.
	            FormatInfo fi = element.getFormatInfo();

	            Property prop = PropertyUtils.findPropertyDeep(fi, "once per table");

	            // Only the raw value "true" turns the rule on. A missing property or any other
	            // value lets the row run.
	            if ((prop != null) && (prop.getValue() != null)) {
	                if (prop.getValue().getRawValue().equals("true"))
	                {
	                	oncePerTable = true;
	                }
	            }
				
	            // is this set to execute once per table...
	            if (oncePerTable)
	            {
	            	Object previousRowHasTable = tableInfo.get(table.getId());
	            	if (previousRowHasTable != null)
	            	{
	            		// we have another row which has the same table which was executed; do not execute.
	            		return false;            			
	            	}
	            	
	            	// look up the table enclosing the previously processed element.
	            	// if it is the same table we already handled it.
	            	if (previousElement != null)  {
	            		Element othertable = previousElement.getParent();
	            		
	            		while (othertable != null) {
	            			if (othertable.getTag().equals("table"))
	            				break;
	            			
	            			othertable = othertable.getParent();
	            		}

	            		// This compares the table objects themselves, not their IDs.
	            		if (othertable == table) {
		            		return false;
	            		}
	            			
	            	}
	            }
			}
		}
		
		return true;
	}

	@Override
	public void endElement(Element element, int level, EvaluationContext context,
			boolean isProcessed, boolean isIteration) {
		
		if (isIteration)
			// iterations always pass.
			return;
			
		if (isProcessed)
		{
			// save the row to check against later.
			previousElement = element;
			previousElementID = element.getId();
			// Storing null clears any flag set for this ID, since get() then returns null.
			tableInfo.put(element.getId(), null);
		}
	}

	@Override
	public String getName() {
		return "Unique Row Processor";
	}

}
