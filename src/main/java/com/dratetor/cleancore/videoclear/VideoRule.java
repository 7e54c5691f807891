/*
 * Plain mutable holder for one parsed video rule; VideoConfigParse fills its type, app, flag, path
 * and match fields, leaving the rest at Java defaults.
 */
package com.dratetor.cleancore.videoclear;

import java.util.List;

public class VideoRule
{
    public int mType;
    public String mSRC;
    public int mAppID;
    public boolean mIsCamera;
    public boolean mIsDelFile;
    public int mOpenType;
    public List<String> mCombineDel;
    public String mCombineKey;

    public String mRootPath; //找文件跟的目录
    public List<String> mMultiStarPath;

    public String mSubPath;
    public List<VideoManager.MultiFileMatch> mMultiMatch;
    public List<String> mMultiRuleMatch;

}
