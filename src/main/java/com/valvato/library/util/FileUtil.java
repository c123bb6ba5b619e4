/*
 * Finds a path's parent directory by cutting at the last platform separator, and creates that
 * directory tree when it is missing.
 */
package com.valvato.library.util;

import java.io.File;

import com.valvato.library.util.base.TagLogger;

public final class FileUtil extends TagLogger {

    public static String getParentPath(String fullPath) {
        if (StringUtils.isBlank(fullPath)) {
            return fullPath;
        }        
        String dirNameSeparator = File.separator;
        int lastSeparatorIndex = fullPath.lastIndexOf(dirNameSeparator);
        
        // With no separator the parent is empty. "/a/b.txt" gives "/a", and "/b.txt" gives ""
        // because the separator sits at index 0.
        return (lastSeparatorIndex == -1) ? "" : fullPath.substring(0, lastSeparatorIndex);
    }
    
    public static boolean createParentDirs(String fullPath) {
    	boolean success = false;
    	String parentDir = getParentPath(fullPath);
        if (StringUtils.isBlank(parentDir)) return success;
        
    	File dir = new File(parentDir);
    	// An existing directory counts as success. Otherwise the result is that of mkdirs, which
    	// is false when creation fails, including when a plain file already has that name.
    	if (dir.exists() && dir.isDirectory()) {
    		success = true;
    	} else {
    		success = dir.mkdirs();
    	}       
        
        return success;
    }
    
    protected FileUtil() {
        super(null);
    }
}
