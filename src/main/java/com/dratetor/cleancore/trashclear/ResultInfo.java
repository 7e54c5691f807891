/*
 * Holds per-category scan totals: a data type, total and selected sizes and counts, plus constants
 * for media categories and their average file sizes.
 */
package com.dratetor.cleancore.trashclear;

public class ResultInfo {

    public final static int TYPE_UNKOWN                       = 0x00;
    /**
     * Each category uses its own bit (0x02, 0x04, 0x08, 0x10), starting at bit 1, so the values
     * are distinct and can be combined; TYPE_UNKOWN sets no bit.
     */
    public final static int TYPE_IMAGE                        = 0x01 << 1;
    public final static int TYPE_MUSIC                        = 0x01 << 2;
    public final static int TYPE_VEDIO                        = 0x01 << 3;
    public final static int TYPE_DOC                          = 0x01 << 4;

    /**
     * Average sizes in bytes: 61440 for images, 524288 for audio, 1048576 for video, 10240 for
     * documents.
     */
    public static final int TYPE_IMAGE_SIZE = 60 * 1024;//图片文件平均大小
    public static final int TYPE_MUSIC_SIZE = 512 * 1024;//音频文件平均大小
    public static final int TYPE_VEDIO_SIZE = 1024 * 1024;//视频文件平均大小
    public static final int TYPE_DOC_SIZE = 10 * 1024;//文档文件平均大小

    public int dataType;
    public boolean hasMediaFile;
    public long totalSize;
    public long selectedSize;
    public long totalCount;
    public long selectedCount;
}
