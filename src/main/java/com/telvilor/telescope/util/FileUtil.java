/*
 * Deletes a folder tree depth-first. Children go before their parent because File.delete removes
 * only empty directories.
 */
package com.telvilor.telescope.util;

import java.io.File;

public class FileUtil {
    /**
     * 删除文件夹及其中所有内容
     */
    public static void deleteFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for plain files and unreadable paths, which ends the recursion.
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
