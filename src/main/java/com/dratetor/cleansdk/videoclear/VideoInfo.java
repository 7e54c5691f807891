package com.dratetor.cleansdk.videoclear;

public class VideoInfo {
    /** MediaStore _ID when above 0, synthetic when below. */
    public int id;
    public String title;
    public String path;
    public String hitPath;
    public String source;
    public String playPath;
    public String iconPath;
    /** ms */
    public long duration;
    public long size;
    /** seconds */
    public long dateAdded;
    public int type;
    /** true: delete the file, false: delete the folder */
    public boolean isDelFile;
    public int appID;
    public boolean isSelected;
}
