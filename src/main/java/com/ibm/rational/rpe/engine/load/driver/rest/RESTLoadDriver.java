/*
 * Builds the fields query argument for a REST request from a tree of execution tokens.
 * computeRequestArgs picks the separator, then computeRequestArgsImpl recurses through child
 * tokens and appends each token's relative path, native filter, references and children to one
 * growing string. Only tokens whose id matches an entry in the inherited registeredTokens
 * collection are visited, so registration must come first.
 */
package com.ibm.rational.rpe.engine.load.driver.rest;

import com.ibm.rational.rpe.engine.data.execution.ExecutionToken;
import com.ibm.rational.rpe.engine.load.driver.xml.XMLGenericLoadDriver;

import java.util.Set;
import java.util.StringTokenizer;

public class RESTLoadDriver extends XMLGenericLoadDriver {

	private final static String FIELDS_TAG = "?fields=";
	private final static String FIELDS_PARAM = "&fields="; 

	@Override
	protected String computeRequestArgs(ExecutionToken et, String currentContext) {
		// Use "&fields=" when the data source URI already carries a query, so the result extends
		// that query instead of starting a second one.
		String startParam = FIELDS_TAG;
		if (dataSource.getURI().contains("?")) {
			startParam = FIELDS_PARAM;
		}
		return computeRequestArgsImpl(et,currentContext,startParam);
	}
	
	private String computeRequestArgsImpl(ExecutionToken et, String currentContext, String result) {
		String etAbsoluteQName = et.getDataLink().getAbsoluteQName();
		Set<String> references = getReferencesSet(et.getReferences());
		String initResult = result;
		
		// Strips the parent's qualified name by length, so currentContext must be a prefix of it;
		// context "a" and name "a/b/c" give "/b/c", which is rebuilt below as "b/c".
		String nextPart = etAbsoluteQName.substring(currentContext.length());
		StringTokenizer stk = new StringTokenizer(nextPart,"/");
		while (stk.hasMoreTokens()) {
			String nextToken = stk.nextToken();
			result += nextToken+"/";
		}
		
		//remove last "/"...
		result = result.substring(0, result.length()-1);
		//computed result: [filter]
		if (et.getFilter().isNative()) {
			result += "[";
			result += et.getFilter().getNativeFilter();
			result += "]";
		}
		//computed result: [filter]/
		if (hasRegisteredChildren(et)) {
			result += "/";
		}
		// Two or more registered children: references and children are listed inside parentheses
		// and separated by '|'. For example, path b/c with simple reference x, attribute y and
		// children d and e gives "b/c/(x|@y|d|e)", with references in the set's iteration order.
		if (hasMoreRegisteredChildren(et)) {
			//if more that one child is selected...
			//computed result: [filter]/(
			result += "(";


			Set<String> simpleElemRef = getSimpleElemReferenceSet(et.getReferences());
			if (references.size() > 0) {
				for (String exprName:references) {
					if (simpleElemRef.contains(exprName)) {
						result += (exprName);
					} else {
						result += "@"+exprName;
					}
					result += "|";
				}
			}

			//each registered child is appended to the result, followed by '|'
			for (ExecutionToken etr: et.getExecutionTokens()) {
				if (isRegisteredToken(etr)) {
					result = computeRequestArgsImpl(etr,et.getDataLink().getAbsoluteQName(),result)+"|";
				}
			}

			result = result.substring(0, result.length()-1);//remove the last '|'
			// recString holds everything this call added since it began. For each recursive level
			// it is repeated after "| " and one more parenthesis is closed, so at level 1
			// "b/c/(x|d" becomes "b/c/(x|d| b/c/(x|d))".
			String recString = result.substring(initResult.length());

			for (int i=0;i<et.getRecursiveLevel();i++) {
				result += "| "+recString;
			}
			for (int i=0;i<et.getRecursiveLevel();i++) {
				result += ")";
			}
			result += ")";
			return result;
		} else {
			//no more registered children: may be some references...
			//computed result: [filter]/(
			Set<String> simpleElemRef = getSimpleElemReferenceSet(et.getReferences());
			// At most one registered child: parentheses open only when there are references. So
			// one child d with no references gives a plain path "b/c/d", while reference x with
			// child d gives "b/c/(x|d)".
			if (references.size() > 0) {
					if (!(result.endsWith("/"))) {
						result += "/";
					}
					result += "(";
				for (String exprName:references) {
					if (simpleElemRef.contains(exprName)) {
						result += (exprName);
					} else {
						result += "@"+exprName;
					}
					result += "|";
				}
			}
			for (ExecutionToken etChild:et.getExecutionTokens()) {
				//If at least one children is selected, results in 
				//[filter]/(references|children)
				if (isRegisteredToken(etChild)) {
					result = computeRequestArgsImpl(etChild,et.getDataLink().getAbsoluteQName(),result);
				}
			}
			if (references.size() > 0) {
				if (result.endsWith("|")) {
					result = result.substring(0, result.length()-1);
				}
				String recString = result.substring(initResult.length());
				for (int i=0;i<et.getRecursiveLevel();i++) {
					result += "| "+recString;
				}
				for (int i=0;i<et.getRecursiveLevel();i++) {
					result += ")";
				}
				result += ")";
			}
			return result;
		}
	}
	
	private boolean hasRegisteredChildren(ExecutionToken parent) {
		for (ExecutionToken et:parent.getExecutionTokens()) {
			if (isRegisteredToken(et)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasMoreRegisteredChildren(ExecutionToken parent) {
		int contor = 0;
		for (ExecutionToken et:parent.getExecutionTokens()) {
			if (isRegisteredToken(et)) {
				contor++;
			}
		}
		if (contor>1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares ids rather than object identity, so an equal-id token counts as registered.
	 */
	private boolean isRegisteredToken(ExecutionToken et) {
		for (ExecutionToken etSet:registeredTokens) {
			if (et.getId().equals(etSet.getId())) {
				return true;
			}
		}
		return false;
	}
}
