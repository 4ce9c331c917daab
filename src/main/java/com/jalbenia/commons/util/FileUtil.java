/*
 * Helpers for external storage paths, directory listings, extension checks, file copies, and
 * folder and file creation. The instance methods build filenames that are both sanitized and
 * unused in a folder: buildUniqueFileName cleans each candidate, tests it with fileExists, and
 * recurses with a higher number until a name is free. The creation and copy methods report failure
 * through boolean or null results and log or print the error.
 */
package com.jalbenia.commons.util;

import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static File getSdcard() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getSdcardPath() {
        return getSdcard().toString();
    }

    /**
     * 判断文件的后缀是否符合type
     *
     * @param postfix     获取到的后缀名
     * @param postfixName 要限制的后缀名
     * @return 是否符合
     */
    public static boolean checkPostfixOfFile(String postfix, String... postfixName) {
        for (String postfixs : postfixName) {
            // Exact, case-sensitive comparison; an empty postfixName list returns false.
            if (postfixs.equals(postfix))
                return true;
        }
        return false;
    }

    /**
     * 得到某个目录的所有可读文件夹
     *
     * @param currentDir 目录
     * @return 可读文件夹列表
     */
    public static List<File> getFolderFileList(File currentDir) {
        List<File> folders = new ArrayList<>();
        // currentDir must be a listable directory, since the listing is iterated directly; only
        // readable directories are kept.
        for (File file : currentDir.listFiles()) {
            if (!file.isDirectory() || !file.canRead())
                continue;
            folders.add(file);
        }
        return folders;
    }

    /**
     * 得到某个目录的所有可读文件
     *
     * @param currentDir 目录
     * @return 可读文件列表
     */
    public static List<File> getCommonFileList(File currentDir) {
        List<File> commFile = new ArrayList<>();
        // Same listing as above with the opposite test, keeping readable entries that are not
        // directories.
        for (File file : currentDir.listFiles()) {
            if (file.isDirectory() || !file.canRead())
                continue;
            commFile.add(file);
        }
        return commFile;
    }

    public static boolean checkPostfixOfFile(File file, String... postfixName) {
        String fName = file.getName();
        // The extension is the text after the last dot, lowercased, so "Photo.JPG" matches "jpg"
        // and "a.tar.gz" gives "gz". Expected postfixes must be lowercase and given without the
        // dot, and a name without a dot never matches.
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex >= 0) {
            String end = fName.substring(dotIndex + 1, fName.length()).toLowerCase(Locale.CHINA);
            for (String postfix : postfixName) {
                if (end.equals(postfix))
                    return true;
            }
        }
        return false;
    }

    public static boolean nioTransferCopy(File source, File target) {
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            in = inStream.getChannel();
            out = outStream.getChannel();
            // A single transferTo call moves bytes from offset 0 through the source size directly
            // between the two channels.
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inStream);
            close(in);
            close(outStream);
            close(out);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建sdcard文件夹
     *
     * @param folderName 文件夹名称
     * @return 成功与否
     */
    public static boolean createFolder(String folderName) {
        try {
            // mkdir creates only the last path element, so the parent of folderName must already
            // exist; an existing path counts as success.
            File myFilePath = new File(getSdcardPath() + "/" + folderName);
            if (!myFilePath.exists()) {
                return myFilePath.mkdir();
            }
            return true;
        } catch (Exception e) {
            if (e != null && StringUtil.isNotEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * 创建文件
     *
     * @param path 文件路径
     * @return 文件，失败时为null
     */
    public static File createFile(String path) {
        File myCaptureFile = null;
        try {
            // An existing file is returned as is; null is returned only when construction or
            // creation throws.
            myCaptureFile = new File(path);
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
        } catch (Exception e) {
            if (e != null && StringUtil.isNotEmpty(e.getMessage()))
                Log.e(TAG, e.getMessage());
            myCaptureFile = null;
        }
        return myCaptureFile;
    }

    public boolean isSdCardAvailable() {
        // MEDIA_MOUNTED means external storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Max filename length in characters.
    private static final int MAX_FILENAME_LENGTH = 260;

    // Characters outside the allowed filename set (Java regex):
    private static final Pattern PROHIBITED_CHAR_PATTERN = Pattern.compile("[^ A-Za-z0-9_.()]+");

    /**
     * 从中去除不被系统承认的字符。
     */
    String sanitizeName(String filename) {
        /*
        Remove characters that aren't in the allowed list, then trim the
        name to the max filename length.
        */
        String cleaned = PROHIBITED_CHAR_PATTERN.matcher(filename).replaceAll("");
        // Only spaces, ASCII letters, digits, underscores, dots and parentheses survive, so "a/b:c
        // (2).txt" becomes "abc (2).txt".
        return cleaned.length() > MAX_FILENAME_LENGTH ? cleaned.substring(0, MAX_FILENAME_LENGTH) : cleaned.toString();
    }

    /**
     * 确保文件夹创建成功
     */
    public boolean ensureDirectoryExists(File saveDirectory) {
        // A path that already exists as a regular file is passed to mkdirs, which then fails, so
        // the method returns false.
        if (!saveDirectory.exists() || !saveDirectory.isDirectory()) {
            if (!saveDirectory.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 为给定文件夹创建唯一文件名，如果已经有该名称添加后缀 (#)
     *
     * @param directory   存储文件夹
     * @param fileBaseName 无后缀文件名
     * @param extension   后缀（不含.）
     * @return 文件名
     */
    public synchronized String buildUniqueFileName(File directory, String fileBaseName, String extension) {
        // Starts at suffix 0, meaning no number. synchronized serializes calls on the same
        // FileUtil instance only.
        return buildUniqueFileName(directory, fileBaseName, extension, 0);
    }

    /**
     * 递归实现，suffix为当前尝试的编号
     */
    private String buildUniqueFileName(File directory, String fileBaseName, String extension, int suffix) {
        String newFileBaseName = fileBaseName;
        // A suffix n above 0 inserts " (n)" before the extension, so "photo" with "jpg" is tried
        // as "photo.jpg", then "photo (1).jpg", "photo (2).jpg" and so on.
        if (suffix > 0) {
            newFileBaseName += " (" + Integer.toString(suffix) + ")";
        }
        String newFullName = newFileBaseName + "." + extension;

        // Sanitizing comes before the existence check, so the name that is tested is the same name
        // that is returned.
        newFullName = sanitizeName(newFullName);

        if (fileExists(directory, newFullName)) {
            // Each taken name adds one recursion level, and each level rebuilds the name from the
            // unsuffixed base.
            newFullName = buildUniqueFileName(directory, fileBaseName, extension, suffix + 1);
        }

        return newFullName;
    }

    /**
     * 检查文件是否存在。
     *
     * @param directory 文件夹
     * @param fullName  文件名
     * @return true if so
     */
    public static boolean fileExists(File directory, String fullName) {
        // fullName is resolved relative to directory.
        File mediaFile = new File(directory, fullName);
        return mediaFile.exists();
    }
}
