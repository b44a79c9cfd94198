/*
 * Writes one trace message to the shared RPELog as message 3020, resolved through the shared
 * message resources.
 */
package com.ibm.rational.rpe.engine.core.executor.ext;

import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;

public class TraceUtil {
	
	public void trace(String message)
	{
		RPELog log = RPELog.getInstance();
		log.logMessage("3020", new String[]{message}, null, Messages.getInstance());		
	}

}
