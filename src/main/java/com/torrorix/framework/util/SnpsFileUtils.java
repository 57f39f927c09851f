package com.torrorix.framework.util;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public class SnpsFileUtils {

    /**
     * @param pDirectory a local directory.
     * @param pFilter a wildcard on the names ('?' one character, '*' any run), or null for all.
     * @return the files and directories of the directory (not of its sub-directories) whose name
     *         matches the filter; empty if the directory cannot be listed.
     */
    public static List<File> listLocalFilesOrDirBasedOnFilter(String pDirectory, String pFilter) {
        List<File> result = new ArrayList<File>();
        // listFiles gives null when the path is not a directory or cannot be read, and the result
        // is then empty rather than an error.
        File[] files = new File(pDirectory).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // A null filter keeps every entry, directories included. The order is that of
                // listFiles, which is not guaranteed.
                if (pFilter == null || SnpsStringTools.wildEquals(pFilter, files[i].getName(), 0, 0, '?', '*')) {
                    result.add(files[i]);
                }
            }
        }
        return result;
    }
}
