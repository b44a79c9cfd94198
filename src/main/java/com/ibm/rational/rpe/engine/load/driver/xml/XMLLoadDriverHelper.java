package com.ibm.rational.rpe.engine.load.driver.xml;

import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.data.model.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Common methods and attributes for all XMLLoadDrivers
 *
 */
class XMLLoadDriverHelper {
	
	// the tokens registered in the driver
	protected List<ExecutionToken> registeredExecutionTokens = new ArrayList<ExecutionToken>();
	
	// the buffered entity, this is result of one loop
	protected Entity currentEntity = null;
	
	// get ExecutionToken registered with the driver; if does not exists, return null
	protected ExecutionToken getToken(String etId) {
		for (ExecutionToken et : registeredExecutionTokens) {
			if (et.getId().equals(etId)) {
				return et; 
			}
		}
		return null;
	}
	
	protected boolean isReferenceAttribute(ExecutionToken et, String attributeName) {
		for (DataExpression dataExpression : et.getReferences()) {
			if (attributeName.equals(dataExpression.getQName())) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Returns the first parent (belonging to the tree) registered with this driver.
	 */
	protected ExecutionToken getFirstRegisteredParent(ExecutionToken etParam) {
		DataLink parentDatalink = etParam.getDataLink().getContext();
		String parentHandle = null;
		// Without a context the handle stays null, no handle equals it, and the result is null.
		if (parentDatalink != null) {
			parentHandle = parentDatalink.getHandle();
		}
		
		for (ExecutionToken et : registeredExecutionTokens) {
			if (et.getDataLink().getHandle().equals(parentHandle)) {
				return et;
			}
		}
		return null;
	}
	
	protected ExecutionToken getFirstRegisteredParentTest(ExecutionToken etParam) {
		ExecutionToken result = null;
		// 10000 acts as "none found yet", so only depths from 1 to 9999 are taken. Ties keep the
		// earlier registered token.
		int resultInt = 10000;
		
		for (ExecutionToken et : registeredExecutionTokens) {
			int iRes = 0;
			if (!et.getId().equals(etParam.getId())) {
				int tempRes = getLevel(et, etParam, iRes);
				
				if (tempRes < resultInt && tempRes != 0) {
					resultInt = tempRes;
					result = et;
				}
			}
		}
		
		return result;		
	}
	
	/**
	 * Returns the depth of child below parent, with a direct child at 1. It returns 0 both when
	 * nothing is found and when parent is the child itself, which is why callers skip their own
	 * id.
	 */
	private int getLevel(ExecutionToken parent, ExecutionToken child, int intResult) {
		if (parent.getId().equals(child.getId())) {
			return intResult; 
		} else {
			int tempIntResult = 0;
			intResult++;
			for (ExecutionToken et : parent.getExecutionTokens()) {
				tempIntResult = getLevel(et, child, intResult);
				if (tempIntResult != 0) {
					return tempIntResult;
				}		
			}
		}
		return 0;
	}
	
	/**
	 * Returns the live list, so callers' changes affect this helper.
	 */
	protected List<ExecutionToken> getRegisteredExecutionTokens() {
		return registeredExecutionTokens;
	}
	
	protected boolean isRegistered(String etQuery, String context) {
		// A prefix match alone is not enough. The next character must be "/", so context "/f/r/ab"
		// is rejected for "/f/r/a", and a context equal to etQuery is rejected too.
		if (!context.startsWith(etQuery)) {
			return false;
		}
		// index of the last element of etQuery
		int lastIndex = etQuery.lastIndexOf("/");
		if (lastIndex == -1) {
			lastIndex = 0;
		} else {
			lastIndex++;
		}
		String lastQueryElement = etQuery.substring(lastIndex);
		
		// from moment where etQuery is matched in given context, the tokens from here regarding etQuery
		// must be only the etQuery (the last one) !
		
		//  e.g. /f/r/a/b/e/b/e/b/e/a etQuery=/f/r/a/b/e
		// /f/r/a/b/e/b/e/b/e/a contain more than one etQuery <=> NOT registered
		
		String remainingContext = context.substring(etQuery.length());
		if (!remainingContext.startsWith("/")) {
			return false;
		}
		// Example with etQuery "/f/r/a/b/e": context "/f/r/a/b/e/x" is registered, while
		// "/f/r/a/b/e/b/e" is not, since "e" appears again.
		StringTokenizer st = new StringTokenizer(remainingContext, "/");
		while (st.hasMoreElements()) {
			String parseString = st.nextToken();
			if (parseString.equals(lastQueryElement)) {
				// more than one occurrence
				return false;
			}
		}
		// lastQueryElement or an attribute for it
		return true;
		
	}
	
	// counts the segments of context that follow etQuery
	protected int getTokenLevel(String etQuery, String context) {
		int result = 0;

		int lastIndex = etQuery.lastIndexOf("/");
		if (lastIndex == -1) {
			lastIndex = 0;
		} else {
			lastIndex++;
		}
		
		// Assumes context starts with etQuery. A shorter context throws
		// StringIndexOutOfBoundsException. Example: etQuery "/a/b" with context "/a/b/b/b" gives
		// 2.
		String remainingContext = context.substring(etQuery.length());
		StringTokenizer st = new StringTokenizer(remainingContext, "/");
		while (st.hasMoreElements()) {
			@SuppressWarnings("unused")
			String parseString = st.nextToken();
			result++;
		}
		return result;
	}
	
	/*exemplu: etQuery = /firstElement/sec/third
	 * level = 3
	 * result= /firstElement/sec/third/third/third/third
	*/
	protected String getQueryFromToken(String etQuery, int level) {
		// A negative level also returns etQuery unchanged, because the loop does not run.
		if (level == 0) {
			return etQuery;
		}
		String result = etQuery; // /firstElement/sec/third
		
		int lastIndex = etQuery.lastIndexOf("/"); // etQuery = /firstElement/sec/third
		if (lastIndex == -1) {
			lastIndex = 0;
		} else {
			lastIndex++; //lastIndex= index in String after last "/"
		}
		String lastQueryElement = etQuery.substring(lastIndex); //lastQueryElement = third
		
		for (int i = 0; i < level; i++) {
			result = result + "/" + lastQueryElement;
		}
		return result;
	}
	
	/*exemplu: etQuery = /firstElement/sec/third
	 * result= third
	 */
	protected String getLastTokenFromQuery(String etQuery) {
		// index of the last element of etQuery
		int lastIndex = etQuery.lastIndexOf("/");
		// A query with no "/" is returned whole; a trailing "/" gives an empty string.
		if (lastIndex == -1) {
			lastIndex = 0;
		} else {
			lastIndex++;
		}
		String lastQueryElement = etQuery.substring(lastIndex);
		return lastQueryElement;
	}
}
