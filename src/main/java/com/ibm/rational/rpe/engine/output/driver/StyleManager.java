/*
 * Registry of named styles, each kept as a StyleObject pairing a type string with its FormatInfo
 * in a HashMap keyed by style name.
 */
package com.ibm.rational.rpe.engine.output.driver;

import com.ibm.rational.rpe.common.template.model.FormatInfo;

import java.util.HashMap;
import java.util.Map;

public class StyleManager {
	
	
	public class StyleObject{
		String type=null;
		FormatInfo formatInfo = null;
		public StyleObject(String type, FormatInfo formatInfo){
			this.type=type;
			this.formatInfo=formatInfo;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public FormatInfo getFormatInfo() {
			return formatInfo;
		}
		public void setFormatInfo(FormatInfo formatInfo) {
			this.formatInfo = formatInfo;
		}		
	}
		
	private Map<String, StyleObject> mapStyleObjects = new HashMap<String, StyleObject>();
	
	/**
	 * Adding under a name already present replaces the earlier style for that name.
	 */
	public void addStyle(String name, String type, FormatInfo formatInfo){
		mapStyleObjects.put(name, new StyleObject(type, formatInfo));
	}
	
	/**
	 * Returns null for a name that was never added.
	 */
	public StyleObject getStyle(String name){
		return mapStyleObjects.get(name);
	}

}
