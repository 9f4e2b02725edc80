/*
 * Deletes files and folder trees, sums folder sizes and clears folders, each walking the tree
 * recursively with listFiles. getFolderSize and clearDirectory each skip one given path and
 * everything under it.
 */
package com.dorbetor.tool;

import java.io.File;
import java.util.Locale;

/**
 * 文件、文件夹的删除与大小统计
 */
public class FileUtils {

    /**
     * 删除文件，是文件夹时连同其内容
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteFolder(file);
        }
        return file.delete();
    }

    public static boolean deleteFolder(File folder) {
        // listFiles returns null when the folder can't be listed; in that case only the folder
        // itself is tried.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored here. If any child survives, folder.delete() fails on
                // the non-empty folder and reports false.
                deleteFile(child);
            }
        }
        return folder.delete();
    }

    /**
     * 文件夹大小，exclude 及其内容不计
     */
    public static long getFolderSize(File folder, File exclude) {
        // File.equals compares paths, so exclude matches only when it is given in the same form as
        // the walked paths.
        if (folder == null || !folder.exists() || folder.equals(exclude)) {
            return 0;
        }
        if (!folder.isDirectory()) {
            return folder.length();
        }
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child, exclude);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Locale.US forces a dot as the decimal separator: 1536 gives "1.50KB", and exactly
            // 1024 already falls into this branch as "1.00KB".
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 清空文件夹内容，keep 及其内容保留
     */
    public static boolean clearDirectory(File directory, File keep) {
        boolean cleared = true;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.equals(keep)) {
                    continue;
                }
                // The separator suffix stops a child /a/b from counting as an ancestor of keep
                // /a/bc/x. A true ancestor is cleared recursively instead of deleted. Any failed
                // deletion turns the result false.
                if (keep != null && child.isDirectory() && keep.getPath().startsWith(child.getPath() + File.separator)) {
                    cleared &= clearDirectory(child, keep);
                } else {
                    cleared &= deleteFile(child);
                }
            }
        }
        return cleared;
    }
}
