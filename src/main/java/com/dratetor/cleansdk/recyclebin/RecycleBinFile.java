/*
 * A mutable record for one file held in the recycle bin. equals and hashCode compare every field
 * except id.
 */
package com.dratetor.cleansdk.recyclebin;

/**
 * 回收站文件集
 *
 *
 */
public class RecycleBinFile {

    public int id;

    public String fileAlias;

    public String fileName;

    public String filePath;

    public long fileSize;

    public int fileType;

    public String source; //文件来源

    public int operateType;

    public long operateTime; //记录文件操作时间

    public boolean isSelected;

    public RecycleBinFile(){}

    /**
     * Returns Object's default class-name-and-hash text, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }


    /**
     * Two records with different ids but otherwise equal fields count as equal. Because isSelected
     * takes part, toggling selection changes both equality and hash, so a record must not have its
     * selection changed while it sits in a HashSet or serves as a HashMap key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecycleBinFile file = (RecycleBinFile) o;

        if (fileSize != file.fileSize) return false;
        if (fileType != file.fileType) return false;
        if (operateType != file.operateType) return false;
        if (operateTime != file.operateTime) return false;
        if (fileAlias != null ? !fileAlias.equals(file.fileAlias) : file.fileAlias != null)
            return false;
        if (fileName != null ? !fileName.equals(file.fileName) : file.fileName != null)
            return false;
        if (filePath != null ? !filePath.equals(file.filePath) : file.filePath != null)
            return false;
        if (isSelected != file.isSelected) return false;

        return source != null ? source.equals(file.source) : file.source == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the usual multiplier 31, with null
        // strings adding 0, so equal records always produce the same hash.
        int result = fileAlias != null ? fileAlias.hashCode() : 0;
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
        // Folds the 64-bit size into an int by XORing its high and low halves, the same scheme
        // Long.hashCode uses.
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + fileType;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + operateType;
        result = 31 * result + (int) (operateTime ^ (operateTime >>> 32));
        result = 31 * result + (isSelected ? 1 : 0);
        return result;
    }
}
