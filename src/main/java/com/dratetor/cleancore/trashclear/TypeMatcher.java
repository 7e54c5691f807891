/*
 * Maps a name or path to a type code by its extension. The code is the index of the first TYPES
 * list holding the extension, so reordering TYPES changes the codes, and -1 means no list matched.
 * Extensions are compared in lower case.
 */
package com.dratetor.cleancore.trashclear;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 按扩展名判断文件类型：0 图片，1 音频，2 视频，3 apk，4 文档，5 字体，6 压缩包，-1 未知
 */
public class TypeMatcher {
    /**
     * Example: "Photo.JPG" gives "jpg" and so type 0; code 3 is the list holding only "apk".
     */
    private static final List<List<String>> TYPES = Arrays.asList(
            Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
            Arrays.asList("mp3", "wav", "wma", "ogg", "flac", "aac", "m4a", "amr", "ape", "mid"),
            Arrays.asList("mp4", "3gp", "avi", "mkv", "rmvb", "rm", "flv", "wmv", "mov", "mpg", "mpeg", "m4v", "ts", "webm"),
            Arrays.asList("apk"),
            Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "epub", "chm", "umd", "wps"),
            Arrays.asList("ttf", "otf"),
            Arrays.asList("zip", "rar", "7z", "tar", "gz", "bz2", "iso"));

    // 应用运行所需的文件不算大文件
    private static final List<String> NOT_BIG_FILE = Arrays.asList("db", "so", "dex", "odex", "oat", "jar");

    private static String getExt(String name) {
        int dot = name.lastIndexOf('.');
        // No dot, or a last dot inside a directory name, gives "": "/a.b/file" yields "" and so
        // type -1.
        return dot < 0 || dot < name.lastIndexOf(File.separatorChar) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static int getFileType(String name) {
        String ext = getExt(name);
        for (int i = 0; i < TYPES.size(); i++) {
            if (TYPES.get(i).contains(ext)) {
                return i;
            }
        }
        return -1;
    }

    public static int getFileType(File file) {
        return getFileType(file.getName());
    }

    public static boolean isBigFileType(String path) {
        // Any extension not listed counts as big, including none: "movie" and "x.mp4" are true,
        // "lib.so" is false.
        return !NOT_BIG_FILE.contains(getExt(path));
    }

    // 返回{文件名, 扩展名}
    public static String[] getFileNameAndType(String path) {
        return new String[]{new File(path).getName(), getExt(path)};
    }

    public static boolean isPictureFile(File file) {
        return getFileType(file) == 0;
    }

    public static boolean isAudioFile(File file) {
        return getFileType(file) == 1;
    }

    public static boolean isVideoFile(File file) {
        return getFileType(file) == 2;
    }
}
