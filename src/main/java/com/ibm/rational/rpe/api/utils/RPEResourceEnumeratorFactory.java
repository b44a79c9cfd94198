package com.ibm.rational.rpe.api.utils;

import java.io.File;

public class RPEResourceEnumeratorFactory {
	public static IRPEResource getEnumerator(String path) {
		// If the path of a file system directory, use a RPEFileSystemResourceEnumerator
		File test = new File(path); 
		// Anything that is not an existing directory, including a missing path or a plain file, is
		// treated as an XML index location.
		if(test.exists() && test.isDirectory()) {
			return new RPEFileSystemResourceEnumerator(path);
		}
		else {
			// if not, return a resource enumerator based on an xml idiom
			return new RPEXMLStreamResourceEnumerator(path);
		}
	}
}
