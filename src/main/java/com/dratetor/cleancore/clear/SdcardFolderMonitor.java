/*
 * Builds a JSON upload string describing sdcard folders recorded in a persisted file, filtering
 * them against a cache rule database. The file is read under a cross-process lock and holds one
 * "folder///package" record per CRLF-terminated line. getFolderUploadData groups packages by
 * folder, keeps folders under a given sdcard root within a depth limit, and hands each to
 * getFolderInfo. getFolderInfo hashes every path segment, finds the longest root prefix known to
 * the database via prefixGetRootIds, and decides which of the folder's packages are not already
 * covered by that root's rules. delPersistFile removes the record file under the same lock.
 */
package com.dratetor.cleancore.clear;

import android.content.Context;

import com.dratetor.cleancore.cacheclear.CacheDbFile;
import com.dratetor.cleancore.cacheclear.data.CacheDbData;
import com.dratetor.cleancore.cacheclear.utils.GPBC;
import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.trashclear.FolderMd5;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance only needs a Context to locate the record file; the lock and file name are static,
 * so all instances share them.
 */
public class SdcardFolderMonitor {
            
    public static final boolean DEBUG = false;
    
    public static final String TAG = "SdcardFolderMonitor";

    private Context mContext = null;
    
    public static class FolderInfo
    {
        /**
         * Only entries with success set to true are emitted in the upload JSON.
         */
        boolean success = false;
        String path="";
        /**
         * Stays -1 unless exactly one database root matched a prefix of the path and the folder's
         * packages are reported unchanged.
         */
        int root_pos = -1; // byte pos
        List<String> pkgs = new ArrayList<String>();
    }
 
    public SdcardFolderMonitor(Context ctx)
    {
        mContext = ctx;
    }
    
    private static final String DATA_ITEM_DIM = "///";
    /**
     * Record files larger than this (257 KiB) or empty are ignored rather than parsed.
     */
    private static final int MAX_FILE_SIZE = 1024*257;
    private static final String LINE_END = "\r\n";
    private static String sPersistFileName = "sdcard_monitor.dat";
    /**
     * One lock for every instance, named after the record file, so reading and deleting never
     * overlap.
     */
    private static JavaProcessLockDex sLocker = new JavaProcessLockDex(sPersistFileName+".locker"); 

    /**
     * delPersistFile only acts when the running app's package name equals this value.
     */
    private static final String PKGNAME = "com.qihoo.cleandroid_cn";
    
    private String getPersistFileFullPath()
    {
        return mContext.getFilesDir().getAbsolutePath()+File.separator+sPersistFileName;
    }
        
    /**
     * Returns an empty string when Wi-Fi is off, the file is missing, empty or oversized, no
     * record parses, no folder qualifies, or anything throws; otherwise returns
     * {"data":[{"path","rlen","pkgs"},...]}.
     */
    public String getFolderUploadData(CacheDbFile cacheDb, TreeSet<String> sdcardRoots, TreeSet<String> notAllowDirs)
    {
    	String uploadData = "";
    	
    	if(!Utils.isWifiConnected(mContext)){
    	    return uploadData;
    	}

    	Map<String, ArrayList<String>> persistMap = new HashMap<String, ArrayList<String>>();
    	
    	File persistFile = new File(getPersistFileFullPath());
    	
    	RandomAccessFile inputStream = null;
    	JavaProcessLockDex locker = null;
    	try {
            locker = sLocker;
            // Blocks for up to the 20000 timeout argument before reading, so a concurrent delete
            // cannot run mid-read.
            locker.timedLock(mContext, false, 20000);
            if(persistFile.isFile() == false) return uploadData;
            inputStream = new RandomAccessFile(persistFile, "r");
            long fileLen = inputStream.length();
            if(fileLen <= 0 || fileLen>MAX_FILE_SIZE) return uploadData;
            byte[] readedBuffer = new byte[(int)fileLen];
            inputStream.seek(0);
            inputStream.readFully(readedBuffer);

            // The stream is closed and the lock released as soon as the bytes are in memory;
            // nulling both keeps the finally block from closing or unlocking them a second time.
            closeSilent(inputStream);
            inputStream = null;
            locker.unlock();
            locker = null;
            
            String readedContent = new String(readedBuffer, "utf-8");
            String lines[] = readedContent.split(LINE_END);
            for(String lineItem:lines)
        	{
        		// A line must split into exactly folder and package; anything else, including a
        		// blank line, is skipped.
        		String[] dataItem = lineItem.split(DATA_ITEM_DIM);
        		if(dataItem.length != 2) continue;
        		ArrayList<String> pkgNameList = persistMap.get(dataItem[0]);
        		if(pkgNameList == null)
        		{
        			pkgNameList = new ArrayList<String>();
        		}
        		// A package listed twice for the same folder is kept once, so each list holds
        		// unique names.
        		if(pkgNameList.contains(dataItem[1]) == false)
        		{
        			pkgNameList.add(dataItem[1]);
        		}
        		persistMap.put(dataItem[0], pkgNameList);
        	}
            if(persistMap.size() == 0) return uploadData;
        }
    	catch(Throwable e)
        {
    		return uploadData;
        }
        finally
        {
        	closeSilent(inputStream);
        	if(locker != null) locker.unlock();
        }
    	
    	
        //JSON封装
        JSONObject jsonObj_root = new JSONObject();
        JSONArray jsonObj_dataarr = new JSONArray();
                
    	try {
            int valid_index = 0;
            String dstMonitorPath = "";
            	
            for(Map.Entry<String, ArrayList<String>> entry : persistMap.entrySet())
    		{
            	boolean firstMatched = false;
            	String[] notAllowArr = {""};
            	for(String rootItem: sdcardRoots)
            	{
	            	// Only the key is lowercased here, so a match needs the roots to be lowercase.
	            	// Example: key "/storage/emulated/0/Foo" with root "/storage/emulated/0"
	            	// compares "/storage/emulated/0/foo/" against "/storage/emulated/0/" and
	            	// matches.
	            	dstMonitorPath = rootItem+File.separator;
	            	if((entry.getKey()+File.separator).toLowerCase(Locale.US).startsWith(dstMonitorPath))
	            	{
	            		firstMatched = true;
	            		break;
	            	}
            	}
            	
            	// Folders outside every sdcard root are dropped; after a match dstMonitorPath
            	// keeps the matching root plus separator.
            	if(!firstMatched)  continue;
            	
            	if(notAllowDirs != null)
            	{
            		for(String notallowItem : notAllowDirs)
                	{
            			if(dstMonitorPath.startsWith((notallowItem+File.separator).toLowerCase(Locale.US)))
            			{
            				// When the matched root lies inside a not-allowed directory, the
            				// root's own segment count replaces the default one-element array,
            				// loosening the depth limit below.
            				notAllowArr = dstMonitorPath.split(File.separator);
                	    	break;
            			}
                	}
            	}
        		String[] tmpArr = entry.getKey().split(File.separator);
            	// Depth limit on the folder's segments. With the default one-element array,
            	// "/storage/emulated/0/a/b" splits into 6 parts, 6-1+1=6>5, so it is skipped,
            	// while "/storage/emulated/0/a" (5 parts) passes. With a root
            	// "/storage/emulated/0/" (4 parts) the folder may have up to 8 parts.
            	if(notAllowArr != null && tmpArr != null && tmpArr.length - notAllowArr.length + 1 > 5)
            	{
            		continue;
            	}
    			
            	// Passes the map's own list, which getFolderInfo may shrink in place.
            	FolderInfo folderInfo = getFolderInfo(cacheDb, entry.getKey(), entry.getValue());
    			
            	if(folderInfo.success)
            	{
            		JSONObject jsonObj = new JSONObject();
            	    jsonObj.put("path", folderInfo.path);
            	    jsonObj.put("rlen", folderInfo.root_pos);
            	    String pkgnames = "";
            	    // Packages are joined with ";" and no trailing separator, e.g. ["a","b"]
            	    // becomes "a;b".
            	    for(int i=0; i<folderInfo.pkgs.size(); ++i)
            	    {
            	    	if(i == 0) pkgnames =  folderInfo.pkgs.get(i);
            	    	else pkgnames += (";" + folderInfo.pkgs.get(i));
            	    }
        	    	jsonObj.put("pkgs", pkgnames);
            	    jsonObj_dataarr.put(valid_index++, jsonObj);
            	}
    		}
             	            	
            // The "data" key is written only when at least one folder succeeded, so an
            // all-rejected run still yields an empty string.
            if(jsonObj_dataarr.length() > 0)
            {
            	jsonObj_root.put("data", jsonObj_dataarr);
            	uploadData = jsonObj_root.toString();  
            }
        } catch (Throwable e) {
        	// do nothing
        } 
        return uploadData;
        
    }

    /**
     * Acquires the shared lock before deleting so no reader sees a half-removed file; failures are
     * ignored.
     */
    public void delPersistFile()
    {
    	if(!PKGNAME.equals(mContext.getPackageName())) return;
    	
    	File persistFile = null;
    	JavaProcessLockDex locker = null;
           	 	
    	try {
    		persistFile = new File(getPersistFileFullPath());
            locker = sLocker;
            locker.timedLock(mContext, false, 20000);
    		persistFile.delete();
    	}
    	catch(Throwable e)
        {
        	// do nothing
        }
        finally
        {
        	if(locker != null) locker.unlock();
        }
    	
	}
   
    public static void closeSilent(Closeable closeable) {  
        if (closeable != null) {  
            try {  
                closeable.close();  
            } catch (Exception ex) {	
                // 忽略异常  
            }  
        }  
    }
    
    /**
     * Yields success=false when the database is absent, closed or throws. pkg_names may have
     * entries removed, so callers see the reduced list.
     */
    private FolderInfo getFolderInfo(CacheDbFile cacheDb, final String path, List<String> pkg_names)
    {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.path = path;
        if(cacheDb == null) return folderInfo; // return blank folderinfo when cacheDB not load         
        try{
            if(!cacheDb.isOpened()) return folderInfo; // return blank folderinfo when cacheDB not load 
            // An absolute path splits with a leading empty segment, e.g. "/a/b" gives ["", "a",
            // "b"], and that empty segment is hashed and matched like any other.
            String[] pathItemStrArr = path.split(File.separator);
            if(pathItemStrArr == null) return null;
            ArrayList<FolderMd5> folderMd5List = new ArrayList<FolderMd5>();
            for(String folderItemStr : pathItemStrArr)
            {
            	folderMd5List.add(FolderMd5.getFolderMd5(folderItemStr.toLowerCase(Locale.US)));
            }
            
            ArrayList<FolderMd5> comparedMd5List = new ArrayList<FolderMd5>();
            comparedMd5List.addAll(folderMd5List);
            ArrayList<PrefixRootId> prefixRootList = null;
            // Tries the full segment list first, then drops trailing segments one at a time, so
            // the first hit is the longest prefix the database knows. A null result from
            // prefixGetRootIds counts as no match.
            while(folderMd5List.size() > 0)
            {
            	prefixRootList = prefixGetRootIds(cacheDb, folderMd5List);
            	if(prefixRootList != null && prefixRootList.size() > 0)
            	{
            		break;
            	}
            	folderMd5List.remove(folderMd5List.size()-1);
            }
            
            // No prefix known at all: every package is reported.
            if(Utils.isListEmpty(prefixRootList))
            {
            	folderInfo.success = true;
            	folderInfo.root_pos = -1;
            	folderInfo.pkgs.addAll(pkg_names);
            	return folderInfo;
            }
            else if(prefixRootList.size() > 1)
            {
            	// Several roots share a shorter prefix: packages owned by any of those roots are
            	// removed, and the folder succeeds only if some package remains.
            	if(folderMd5List.size() < comparedMd5List.size())
            	{
            		Set<String> pkgnameSet = new HashSet<String>();
            		for(PrefixRootId rootItem : prefixRootList)
            		{
            			CacheDbData.RootData prefixData = cacheDb.getRootDataById(rootItem.mRootId);
            			if(!Utils.isListEmpty(prefixData.pkg_names))
            			{
            				for(String pkgname: prefixData.pkg_names)
            				{
            					pkgnameSet.add(pkgname);
            				}
            			}
            		}
            		
            		for(int i=pkg_names.size()-1; i>=0; i--)
            		{
            			if(pkgnameSet.contains(pkg_names.get(i)))
            			{
            				pkg_names.remove(i);
            			}
            		}
            		folderInfo.root_pos = -1;
            		if(pkg_names.size() > 0)
            		{
            			folderInfo.pkgs.addAll(pkg_names);
            			folderInfo.success = true;
            		}
            		else
            		{
            			folderInfo.success = false;
            		}
            		return folderInfo;
            		
            	}
            	else
            	{
            		// Several roots match the whole path: all packages are reported unchanged.
            		folderInfo.root_pos = -1;
            		folderInfo.pkgs.addAll(pkg_names);
            		folderInfo.success = true;
            		return folderInfo;
            	}
            }
            
            //this time,left md5 list exactly matched one prefixid
            for(int i=0; i<folderMd5List.size(); ++i)
            {
            	// Removes as many leading hashes as the prefix had, leaving only the unmatched
            	// tail of the path.
            	comparedMd5List.remove(0);  
            }
            
            CacheDbData.RootData prefixData = cacheDb.getRootDataById(prefixRootList.get(0).mRootId);
            
            // Sum of matched segment lengths plus one separator each. Example: ["", "storage",
            // "emulated", "0", "foo"] with 4 matched gives 1+8+9+2=20, the index where "foo"
            // starts in "/storage/emulated/0/foo".
            folderInfo.root_pos = getBytesPos(pathItemStrArr, folderMd5List.size());
            // A root with app_type 4 rejects the folder outright, before any package filtering.
            if(prefixData.attr.app_type == 4)
            {
            	folderInfo.success = false;
            	return folderInfo;
            }
            
            if(comparedMd5List.isEmpty())
            {
            	//folderInfo list full matched 
            	if(Utils.isListEmpty(prefixData.pkg_names))
            	{
            		//don't handle 
            		folderInfo.success = false;
            		return folderInfo;
            	}
            	else
            	{
            		Set<String> pkgnameSet = new HashSet<String>();
            		for(String pkgname: prefixData.pkg_names)
    				{
            			pkgnameSet.add(pkgname);
    				}
            		// Backwards iteration keeps the remaining indices valid while removing owned
            		// packages.
            		for(int i=pkg_names.size()-1; i>=0; i--)
            		{
            			if(pkgnameSet.contains(pkg_names.get(i)))
            			{
            				pkg_names.remove(i);
            			}
            		}
            		if(pkg_names.size() > 0)
            		{
            			folderInfo.pkgs.addAll(pkg_names);
            			folderInfo.root_pos = -1;
                		folderInfo.success = true;
                		return folderInfo;
            		}
            		else
            		{
            			folderInfo.success = false;
                		return folderInfo;
            		}
            	}
            }
            else
            {
            	// not full matched prefix, we should match sub path 
            	if(Utils.isListEmpty(prefixData.sub_datas) ) 
            	{
            		// With no sub paths to compare, the decision rests only on whether the root
            		// lists any package; the folder's own packages are reported as-is.
            		if(!Utils.isListEmpty(prefixData.pkg_names))
                	{
                		folderInfo.pkgs.addAll(pkg_names);
                		folderInfo.success = true;
                		return folderInfo;
                	}
                	else
                	{
                		folderInfo.success = false;
                		return folderInfo;
                	}             	
            	}
            	
            	ArrayList<FolderMd5> finAppFolderMd5 = new ArrayList<FolderMd5>();
            	finAppFolderMd5.addAll(comparedMd5List);
            	
            	for(CacheDbData.SubData subItem: prefixData.sub_datas)
            	{
            		ArrayList<FolderMd5> tmpSubFolderMd5List = getFolderMd5List(subItem.sub_path);

            		int maxScanLen = 0;
            		int matchedLen = 0;
            		// Compares only up to the shorter of the unmatched tail and the sub path.
            		if(finAppFolderMd5.size() <= tmpSubFolderMd5List.size())
            		{
            			maxScanLen = finAppFolderMd5.size();
            		}
            		else
            		{
            			maxScanLen = tmpSubFolderMd5List.size();
            		}
            		for(int i=0; i<maxScanLen; ++i)
            		{
            			// An ANY entry matches everything after it. Example: tail [a, b] against
            			// sub path [a, ANY] matches a, then ANY sets matchedLen to 2, so the tail
            			// counts as covered. An empty sub path also counts as covered, since 0
            			// equals 0.
            			if(FolderMd5.ANY.equals(tmpSubFolderMd5List.get(i)))
            			{
            				matchedLen = maxScanLen;
            				break;
            			}
            			else if(tmpSubFolderMd5List.get(i).equals(finAppFolderMd5.get(i)))
            			{
            				++matchedLen;
            			}
            			else
            			{
            				break;
            			}
            		}
            		
            		if(maxScanLen == matchedLen)
            		{
            			// Clearing the tail marks the folder as covered by a known sub path and
            			// stops at the first such rule.
            			finAppFolderMd5.clear();
            			break;
            		}
            	}
            	
            	if(!Utils.isListEmpty(finAppFolderMd5))
            	{
            		folderInfo.pkgs.addAll(pkg_names);
            		folderInfo.success = true;
            		return folderInfo;
            	}
            	else
            	{
            		// second matched, this folder belong to cache folder 
            		folderInfo.success = false;
            		return folderInfo;
            	}          	
            }
        }
        catch(Throwable e)
        {
        	folderInfo.success = false;
        }
        
        return folderInfo;
    }
    
    /**
     * Wraps each stored byte array in a FolderMd5; a null list yields an empty list.
     */
    private ArrayList<FolderMd5> getFolderMd5List(List<GPBC.GByteArray> subpaths)
    {
    	ArrayList<FolderMd5> folderMd5List = new ArrayList<FolderMd5>();
    	if(subpaths != null){
            for (GPBC.GByteArray prefixMd5 : subpaths) {
            	FolderMd5 folderMd5 = new FolderMd5(prefixMd5.getBytes());
                folderMd5List.add(folderMd5);
            }
        }
    	return folderMd5List;
    }
    
    /**
     * Returns -1 only for a null array; matchedLen must not exceed the array's length.
     */
    private int getBytesPos(String[] pathItemStrArr, final int matchedLen)
    {
    	int pos = 0;
    	if(pathItemStrArr != null)
    	{
    		for(int i=0; i<matchedLen; ++i)
    		{
    			pos += pathItemStrArr[i].length() + 1;
    		}
    	}
    	else
    	{
    		pos = -1;
    	}
    	return pos;
    }
    
    /**
     * Pairs a database root id with the segment hashes of that root's stored path.
     */
    public static class PrefixRootId {  
        public int mRootId;
        public ArrayList<FolderMd5> mRootPath;       
    }
    
    /**
     * Returns an empty list for null or empty input or when the database returns null, and null if
     * anything throws.
     */
    private ArrayList<PrefixRootId> prefixGetRootIds(CacheDbFile cacheDb, ArrayList<FolderMd5> md5list) {
        try {
            ArrayList<PrefixRootId> result = new ArrayList<PrefixRootId>();
            if (md5list == null)
                return result;
            if (md5list.size() == 0)
                return result;
            
            // Each FolderMd5 contributes exactly 16 bytes, concatenated in path order into one
            // lookup key.
            byte[] matchingPrivate = new byte[md5list.size() * 16];
            
            for (int i=0; i < md5list.size(); i++) {
            	System.arraycopy(md5list.get(i).getBytes(), 0, matchingPrivate, i * 16, 16); 
            }
           
            List<Integer> matchingIds = cacheDb.getRootIdByPathMd5(matchingPrivate);
            if (matchingIds == null)
                return result;
            
            for (Integer item : matchingIds) {
            	PrefixRootId tmpPrefixRootId = new PrefixRootId();
            	tmpPrefixRootId.mRootId = item;
            	tmpPrefixRootId.mRootPath = new ArrayList<FolderMd5>();
            	// Loads each matching root so its stored path hashes can be copied into the
            	// result.
            	CacheDbData.RootData rootData = cacheDb.getRootDataById(item);
            	if (rootData.root_path != null) {
                    for (GPBC.GByteArray prefixMd5 : rootData.root_path) {
                        tmpPrefixRootId.mRootPath.add(new FolderMd5(prefixMd5.getBytes()));
                    }
                }
                result.add(tmpPrefixRootId);
            }
            return result;
        } catch (Throwable e) {
            return null;
        }
    }

}
