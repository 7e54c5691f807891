/*
 * Holds one node of a folder tree: name, name hash holder, path, sdcard root and children.
 * onDestroy clears the whole subtree recursively. cloneNoSubFolders copies a single node but
 * shares its FolderMd5 object, so destroying either copy resets that shared hash.
 */
package com.dratetor.cleancore.trashclear;

import java.util.List;

public class DiskFolderInfoMD5 {
    public String FolderName = "";
    public FolderMd5 FolderNameMD5 = new FolderMd5();
    public String FolderPath = "";
    public String sdcardPath = "";
    public List<DiskFolderInfoMD5> subFolder = null;

    public void onDestroy() {
        this.FolderName = "";
        this.FolderNameMD5.reset();
        this.FolderPath = "";
        this.sdcardPath = "";
        if (this.subFolder != null) {
            for (DiskFolderInfoMD5 sub : this.subFolder) {
                sub.onDestroy();
            }
            this.subFolder.clear();
        }
        this.subFolder = null;
    }

    public DiskFolderInfoMD5 cloneNoSubFolders() {
        DiskFolderInfoMD5 newItem = new DiskFolderInfoMD5();
        newItem.FolderName = this.FolderName;
        newItem.FolderNameMD5 = this.FolderNameMD5;
        newItem.FolderPath = this.FolderPath;
        newItem.sdcardPath = this.sdcardPath;
        newItem.subFolder = null;
        return newItem;
    }
}
