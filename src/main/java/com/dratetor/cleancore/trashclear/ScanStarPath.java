/*
 * Holds registered wildcard folder names and, after init, a lookup from a hash key to each name,
 * so a hashed folder sequence can be checked on disk under candidate parent folders. Callers
 * register names with the add methods, call init to build the lookup, then call check; release
 * empties everything. Every public method is synchronized. If check runs before init, each lookup
 * throws inside a caught block, so check returns null.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanStarPath
{
	private static final String TAG = "ScanStarPath";
    protected Context mContext;

	private static ScanStarPath mInstance = null;
	private final List<String> mFolderWithStar = new ArrayList<String>();
	private final List<String> mFolderWithStarMore = new ArrayList<String>();
	
	/**
	 * init copies these counts into StarPathFolder.mDateNum, so counts added after init take
	 * effect only when init runs again.
	 */
	private final Map<String,Integer> mDateFolderMap = new HashMap<String,Integer>();
	private Map<String,StarPathFolder> mBigFolder = null;
	
	private ScanStarPath()
	{
	}

	public static synchronized ScanStarPath getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ScanStarPath();
		}
		return mInstance;
	}
	
	public synchronized void init()
	{
		mBigFolder = new HashMap<String, StarPathFolder>();
		
		StarPathFolder pf_tmp;

		Iterator<String> ito_sub = mFolderWithStar.iterator();
		while (ito_sub.hasNext())
		{
			pf_tmp = new StarPathFolder();
			pf_tmp.mName = ito_sub.next();
			// A single-segment name is keyed by the MD5 of a fixed prefix plus the name; a later
			// name with the same key replaces the earlier one.
			pf_tmp.mMD5 = MobilesafeClearDexUtils.getMD5("__360__"+pf_tmp.mName);
			Integer curNum=mDateFolderMap.get(pf_tmp.mName);
			if(curNum!=null)
			    pf_tmp.mDateNum=curNum;
			mBigFolder.put(pf_tmp.mMD5, pf_tmp);
		}

		Iterator<String> ito_sub_more = mFolderWithStarMore.iterator();
		while(ito_sub_more.hasNext())
		{
			String folder = ito_sub_more.next();
			pf_tmp = new StarPathFolder();
			pf_tmp.mName = folder;
			Integer curNum=mDateFolderMap.get(pf_tmp.mName);
			if(curNum!=null)
			    pf_tmp.mDateNum=curNum;
            // Each segment gets the prefix on its own, so "a/b" is keyed as md5(prefix+"a") + "+"
            // + md5(prefix+"b").
            String[] arry = folder.split("\\/");
			int size = arry.length;
			String fMd5 = "";
			String sMd5 = "";
			// key is the per-segment MD5s joined with "+"
			for(int i=0;i<size;i++)
			{
				fMd5 = MobilesafeClearDexUtils.getMD5("__360__"+arry[i]);
				
				if(TextUtils.isEmpty(sMd5))
					sMd5 = fMd5;
				else
					sMd5 = sMd5+"+"+fMd5;
			}
			
			pf_tmp.mMD5 = sMd5;
			
			mBigFolder.put(pf_tmp.mMD5, pf_tmp);
		}
	}
	
	public synchronized void release()
	{
		mFolderWithStar.clear();
		mFolderWithStarMore.clear();
		if (mBigFolder != null)
			mBigFolder.clear();
		mDateFolderMap.clear();
	}

	/**
	 * Joins the toString values of FolderArray with '+' into the key shape init builds, then tests
	 * the key under each child of sdCAardNote. It returns the distinct matching relative paths, or
	 * null when nothing matches or the node has no children.
	 */
	public synchronized ArrayList<String> check(ArrayList<FolderMd5> FolderArray, DiskFolderInfoMD5 sdCAardNote,
			TrashInfoDex tid,boolean matchStarName)
	{
		ArrayList<String> allPath = null;
		
		if (sdCAardNote.subFolder == null || sdCAardNote.subFolder.size() == 0)
			return allPath;

		String path_tmp = "";
		Iterator<FolderMd5> it_1 = FolderArray.iterator();
		while (it_1.hasNext())
		{
			FolderMd5 folder = it_1.next();
			if(TextUtils.isEmpty(path_tmp))
				path_tmp = folder.toString();
			else
				path_tmp = path_tmp + "+" + folder.toString();
		}
		
		Iterator<DiskFolderInfoMD5> ito = sdCAardNote.subFolder.iterator();
		while (ito.hasNext())
		{
			DiskFolderInfoMD5 o = ito.next();
			String FullPath = scanFilePath(path_tmp, o, tid, matchStarName);
			if (!TextUtils.isEmpty(FullPath))
			{
				if(allPath == null)
					allPath = new ArrayList<String>();
				if (!allPath.contains(FullPath))
					allPath.add(FullPath);
			}
		}

		return allPath;
	}
	
	/**
	 * A hit requires both a lookup entry and an existing folder at sdcardPath/FolderPath/name.
	 * tid.path is set only on the first hit for this tid, as "*" plus the separator plus the name,
	 * and the date fields only when matchStarName is true. Later hits still return their path but
	 * leave tid unchanged.
	 */
	private String scanFilePath(String FolderArray, DiskFolderInfoMD5 sdCAardNote,
			TrashInfoDex tid,boolean matchStarName)
	{
		try
		{
			StarPathFolder pf_tmp = mBigFolder.get(FolderArray);

			if(pf_tmp != null)
			{
				String fullPath = sdCAardNote.FolderPath+File.separator+pf_tmp.mName;
				File file = new File(sdCAardNote.sdcardPath+File.separator+fullPath);
				
				if(file.exists()){
				    if(tid.path==null){
				        tid.path="*"+File.separator+pf_tmp.mName;
				        if(matchStarName){
				            tid.isInDate=true;
				            tid.dateNum=pf_tmp.mDateNum;
				        }
				    }
				    return fullPath;
				}
			}
		}
		catch (Exception e)
		{

		}

		return "";
	}
	
	public class StarPathFolder
	{
		public String mMD5;
		public String mName;
		/**
		 * Stays 0 when addDateFolder gave no count for this name.
		 */
		public int mDateNum=0;
	}
	
	public synchronized void addDateFolder(String keyName,Integer num){
	    
        mDateFolderMap.put(keyName, num);
	}

	public synchronized void addFolderWithStarList(String key){
		
		mFolderWithStar.add(key);
	}

	public synchronized void addFolderWithStarMoreList(String key){
		
		mFolderWithStarMore.add(key);
	}
    
}
