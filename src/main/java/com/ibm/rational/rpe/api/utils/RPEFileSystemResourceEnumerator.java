/*
 * Enumerates a local directory as a resource tree. On the first getResources call it lists the
 * entries that are subdirectories or end in .dta or .dsx. Subdirectories become nested enumerators
 * and files become simple resources, each labelled with its file name. The listing is cached, so
 * later changes on disk are not seen. A subdirectory is only listed when its own getResources is
 * called.
 */
package com.ibm.rational.rpe.api.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RPEFileSystemResourceEnumerator extends RPEResourceImpl {
	
	private class RPEFilter implements FileFilter, FilenameFilter {
        private static final String EXTENSION_DTA = ".dta"; //$NON-NLS-1$
        private static final String EXTENSION_DSX = ".dsx"; //$NON-NLS-1$

        public boolean accept(File f) {
            // Check for valid extension
            if (!(f.getAbsolutePath().endsWith(EXTENSION_DTA) || f.getAbsolutePath().endsWith(EXTENSION_DSX))) {
                return false;
            }

            return true;
        }

        /**
         * Directories pass so that nested folders appear in the tree; the extension check is
         * case-sensitive, so a file ending in .DTA is skipped.
         */
        public boolean accept(File dir, String name) {
            // If it is a directory, return true to keep searching
            File file = new File(dir, name);
            if (file.isDirectory()) {
                return true;
            }

            // If not dta or dsx extension, skip it
            if (!(name.endsWith(EXTENSION_DTA) || name.endsWith(EXTENSION_DSX))) {
                return false;
            }

            // Match!
            return true;
        }
    }

	private List<IRPEResource> resources=null;
	
	public RPEFileSystemResourceEnumerator(String dirPath) {
		setURL(dirPath);
	}

	@Override
	public List<IRPEResource> getResources() {
		if (resources==null) {
			resources=new ArrayList<IRPEResource>();
			
	        File root = new File(getURL());
	        // A path that is not a directory leaves the cached list empty rather than failing.
	        if (root.isDirectory()) {
				// list children of the directory
				String []entries = root.list(new RPEFilter());
				for (String path: entries) {
					File child = new File(root, path);
					IRPEResource res=null;
					if (child.isDirectory()) {
						res = new RPEFileSystemResourceEnumerator(child.getAbsolutePath());
					} else {
						res = new RPESimpleResource(child.getAbsolutePath());
					}
					res.setLabel(child.getName());
					resources.add(res);
				}
	        }
		}
		return resources;
	}

	@Override
	public boolean isContainer() {
		return true;
	}
}
