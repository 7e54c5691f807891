/*
 * Plain mutable record with public fields, filled by the scanner and read by the clear tasks.
 * TrashClearAppSystemCache, for instance, clears only items with isSelected set, isInWhiteList
 * clear and a package name, and TrashConfigHelper clones rule items to give each match its own
 * path fields.
 */
package com.dratetor.cleancore.trashclear;

import java.util.ArrayList;
import java.util.List;

/**
 * 引擎内部的垃圾项，由TrashClearWraper与SDK的TrashInfo互相转换
 */
public class TrashInfoDex implements Cloneable {
    public int id;
    public int type;
    public int dbType;
    public int dataType;
    public int clearType;
    public int suggestion;
    public int dateNum;
    public int uninstalledClearType;
    public int cautiousClearCount;
    public int apkVersionCode;
    public int apkIconID;

    public long size;
    public long count;
    public long modifyTime;

    public boolean isSelected;
    public boolean isInWhiteList;
    public boolean isInDate;
    public boolean hasMediaFile;
    public boolean isUninstalledOtherItem;
    public boolean isUninstalledOtherItemValid;
    public boolean hasApkFileOrBigFile;

    public String path;
    public String desc;
    public String packageName;
    public String clearAdvice;
    public String dirPath;
    public String src;
    public String comeFormPath;
    public String comeFormPathDesc;
    public String overlapPath;
    public String uninstalledAppDesc;
    public String manualCleanAdivse;
    public String rule;
    public String videoPlayPath;
    public String apkVersionName;

    public List<TrashInfoDex> subList;
    public ArrayList<String> pkgList;
    public List<String> multiPathList;
    public List<String> mergedPaths;
    public ArrayList<String> unintalledIgnoreDirList;
    public ArrayList<String> unintalledRootDirList;
    public ArrayList<String> unintalledParentDirList;

    // 只有建议清理(clearType 2)且不在白名单中的项默认选中
    public void initChecked() {
        // Call after isInWhiteList is known; any other clearType leaves the item unselected, and
        // whitelisted items are never preselected.
        isSelected = clearType == 2 && !isInWhiteList;
    }

    // 规则文件中未填写清理类型时按谨慎清理(1)处理
    public void initClearType() {
        // Example: 0 or 3 become 1 and 2 stays 2, so afterwards the field holds only 1 or 2.
        if (clearType != 2) {
            clearType = 1;
        }
    }

    @Override
    public TrashInfoDex clone() throws CloneNotSupportedException {
        // Shallow copy from Object.clone: the copy shares subList, pkgList, multiPathList and the
        // other lists, so replace a list field on the copy rather than changing its contents.
        return (TrashInfoDex) super.clone();
    }
}
