package com.syrenor.calendar.clean.impl.filemanager;

/**
 * Plain mutable record for one listed entry: name, full path, size, modified date, directory,
 * selection and permission flags, a Count and a dbId.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long ModifiedDate;
    public boolean IsDir;
    public boolean Selected;
    public int Count;
    public long fileSize;
    public boolean canRead;
    public boolean canWrite;
    public boolean isHidden;
    public long dbId;
}
