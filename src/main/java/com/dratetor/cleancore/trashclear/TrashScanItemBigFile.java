/*
 * Finds large files during a disk scan and reports each one as a TrashInfoDex through the callback
 * given at construction. filterBigFile runs once per file. It first tries to give the file a
 * readable alias: the title inside an .epub, or the part after "@" in a file name under the
 * "qtdownloadradio" directory. If no alias is found, it falls back to a plain size and type test
 * and skips directories that VideoManager knows. scanVideoRule reports the videos found by
 * VideoManager's own rules. Alias lookup and video scanning work only when
 * ClearModule.isScanAliasBigFile() was true at construction, because that is the only place the
 * alias list and mVideoManager are set up.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.env.ClearSDKEnv;
import com.dratetor.cleancore.videoclear.VideoManager;
import com.dratetor.cleansdk.JniFileInfo;
import com.dratetor.cleansdk.cloudquery.IClearQuery;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.sdk.utils.OpLog;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;
import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrashScanItemBigFile {
	private static final String TAG = TrashScanItemBigFile.class.getSimpleName();

	/**
	 * Threshold in bytes: 10 * 1024 * 1024 = 10485760. It is public and non-final, so changing it
	 * changes every size check in this class at once.
	 */
	public static long sBifFileSize = 10 * 1024 * 1024; // 10M以上
	
	private final Context mContext;
	private final TrashScanAllDisk.Callback mCallback;
	/**
	 * Stays null unless alias scanning is on. filterBigFile and scanVideoRule both treat null as
	 * "no video handling".
	 */
	private VideoManager mVideoManager = null;
	/**
	 * Directory names that get the name-based alias. They are compared against the lower-cased
	 * directory path.
	 */
	private final ArrayList<String> mAliasBlackList;

	public TrashScanItemBigFile(Context context, TrashScanAllDisk.Callback callback) {
		mContext = context;
		mCallback = callback;
		mAliasBlackList = new ArrayList<String>();
		if(ClearModule.isScanAliasBigFile()) {
			mAliasBlackList.add("qtdownloadradio"); // 蜻蜓FM下载目录
			mVideoManager = new VideoManager(mContext);
		}
	}
	
	/**
	 * True only when all three arguments are non-null, the file is strictly longer than
	 * sBifFileSize and fileType passes TypeMatcher.isBigFileType. duplicated is checked for null
	 * but is not otherwise read.
	 */
	public static boolean isValidBigFile(TrashInfoDex duplicated, File file, String fileType) {
		if(duplicated == null || file == null || fileType == null) {
			return false;
		}
		
		if(file.length() > sBifFileSize && TypeMatcher.isBigFileType(fileType)) {
			return true;
		}
		
		return false;
	}

	public final synchronized boolean filterBigFile(boolean bIsDuplicated, JniFileInfo file, String dirPath, String filePath) {
	    return filterBigFile(bIsDuplicated, file, dirPath, filePath, null);
	}
	
	/**
	 * 专门过滤大文件
	 * @return true 找到了大文件 false 未找到
	 */
	public final synchronized boolean filterBigFile(boolean bIsDuplicated, JniFileInfo file, String dirPath, String filePath, TrashInfoDex duplicated) {
		// The lower-cased copy is used for alias and video-directory matching, while the original
		// dirPath is what goes into the reported item.
		String lowerDirPath = dirPath;
		if(dirPath != null) {
			lowerDirPath = dirPath.toLowerCase(Locale.US);
		}
		
		// Filled by filterAliasBigFile: slot 0 holds the alias shown as desc, and slot 1 holds an
		// optional numeric category as text.
		String[] aliasNameAndCategory = new String[2];
		// An alias match skips the size, type and video tests below, because both alias routines
		// already refuse files of sBifFileSize bytes or less.
		if(filterAliasBigFile(duplicated, file, lowerDirPath, filePath, aliasNameAndCategory)) {
			//ok
		} else {
			//不是别名大文件
			if(file.mLength <= sBifFileSize) {
				// Example: a file of exactly 10485760 bytes is rejected here; it needs at least
				// one more byte to qualify.
				return false;
			}
			
			//普通的大文件类型判断
			String fileSuffix = filePath;// 要用全路径来获取后缀
			boolean bTypeMatch = TypeMatcher.isBigFileType(fileSuffix);
			if (!bTypeMatch) {
				return false;
			}
			
			// Files inside a directory that VideoManager knows are left to scanVideoRule, so they
			// are not reported twice.
			if(mVideoManager != null && mVideoManager.contains(lowerDirPath)) {
				//视频不予发现
				return false;
			}
		}

		TrashInfoDex trashInfo = new TrashInfoDex();
		trashInfo.path = filePath;
		trashInfo.desc = file.mName;
		// The default data type comes from the file name. An alias replaces it only in the
		// "qtdownloadradio" case below.
		trashInfo.dataType = TypeMatcher.getFileType(file.mName);
		if(aliasNameAndCategory[0] != null) {
			trashInfo.desc = aliasNameAndCategory[0];
			if(lowerDirPath.equals("qtdownloadradio") && aliasNameAndCategory[1] != null) {
				// Falls back to 1 if slot 1 is not a valid integer. The name-based routine writes
				// "1" there, so the result is 1 either way.
				int archiveCategory = 1;
				try {
					archiveCategory = Integer.parseInt(aliasNameAndCategory[1]);
				} catch (Throwable e) {
				}
				trashInfo.dataType = archiveCategory;
			}
		}
		trashInfo.size = file.mLength;

		trashInfo.dirPath = dirPath;
		trashInfo.src = dirPath;
		// The same type value that scanVideoRule uses for its items.
		trashInfo.type = 35;
		// A big file is cleared with care (1) unless it overlaps an item whose clear type it takes.
		trashInfo.clearType = 1;
		if(duplicated != null) {
			// 查重
			trashInfo.overlapPath = duplicated.path;
			trashInfo.clearType = duplicated.clearType;
			// If the overlapped item has clear type 2, nothing is reported and the method returns
			// false, even though the file qualified.
			if(2 == duplicated.clearType) {
				// 大文件也重复的话，不进行大文件的清理
				return false; 
			}
		}
		
		mCallback.onFoundItem(trashInfo);
		
		return true;
	}

	/**
	 * Returns true only when an alias was written to aliasNameString[0]. A disabled alias mode, a
	 * path that is not a regular file, or any exception gives false and leaves the array all null.
	 */
	private synchronized boolean filterAliasBigFile(TrashInfoDex duplicated, JniFileInfo file, String dirPath, String filePath, String[] aliasNameString) {
		try {
			clearStringListToNull(aliasNameString);
			if(!ClearModule.isScanAliasBigFile()) {
				return false;
			}
			
			File f = new File(filePath);
			if(!f.isFile()) {
				return false;
			}
			
			boolean match = false;
			String filePathLower = f.getName().toLowerCase(Locale.US);
			// The extension test uses the file name taken from filePath, not JniFileInfo.mName.
			if(filePathLower.endsWith(".epub")) {
				fillEpubDataBigFileAliasName(mContext, file, filePath, aliasNameString);
				match = aliasNameString[0]!=null;
			} else {
				for(String alias_black : mAliasBlackList) {
					// dirPath here is the lower-cased path from filterBigFile, so it must equal
					// the blacklist entry exactly to get the name-based alias.
					if(dirPath.startsWith(alias_black) && dirPath.equals("qtdownloadradio")) {
						fillQingTingFMBigFileAliasName(mContext, duplicated, file, filePath, filePathLower, aliasNameString);
						match = aliasNameString[0]!=null;
						break;
					}
				}
			}
			return match;
		} catch (Exception e) {
		}
		return false;
	}

	private static void fillEpubDataBigFileAliasName(Context context, JniFileInfo file, String filePath, String[] aliasNameString) {
		clearStringListToNull(aliasNameString);		
		//这是epub文件
		if(file.mLength <= sBifFileSize) {
		    //小于 不处理
			return;
		}
		
		// Reads the book title in two passes over the archive entries. The first pass uses
		// META-INF/container.xml to get the full-path of the package document. The second pass
		// takes that document's metadata and uses the first child whose tag ends in ":title".
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(filePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			dbf.setExpandEntityReferences(false);
			// If the parser does not support these features, the exception is ignored and parsing
			// goes on with entity expansion still turned off.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			String rootFilePath = null;
			for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				// This check runs at the top of each iteration, so the scan stops on the entry
				// after the one that gave the path.
				if(rootFilePath != null) {
					break;
				}
				String entryName = ze.getName();
				// Entry names that contain "../" are never parsed.
				if(entryName.contains("../")) {
					continue;
				}
				if (entryName.equals("META-INF/container.xml")) {
					NodeList rootfilesNodes = dbf.newDocumentBuilder().parse(zipFile.getInputStream(ze))
							.getDocumentElement().getElementsByTagName("rootfiles");
					//just a foreach
					for (int i = 0, j = rootfilesNodes.getLength(); i < j; i++) { 
						Node rootfilesNode = rootfilesNodes.item(i);
						Node rootfileNode = rootfilesNode.getFirstChild();
						while (rootfileNode != null) {
							String name = rootfileNode.getNodeName();
							if (name.equals("rootfile")) {
								//get path of content.opf
								rootFilePath = rootfileNode.getAttributes().getNamedItem("full-path").getNodeValue();
								// Ends only the sibling walk of this rootfiles node; the outer
								// loop still visits any later rootfiles nodes.
								break;
							}
							rootfileNode = rootfileNode.getNextSibling();
						} // wend
					} // for rootfiles
				} // opf.
			}
			//解析书名
			String bookName = null;
			// Without a package-document path there is no title, and the alias stays null.
			if(rootFilePath != null) {
				for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
					ZipEntry ze = (ZipEntry) entries.nextElement();
					if(bookName != null) {
						break;
					}
					String entryName = ze.getName();
					if(entryName.contains("../")) {
						continue;
					}
					if (entryName.equals(rootFilePath)) {
						NodeList metaTitleNodes = dbf.newDocumentBuilder().parse(zipFile.getInputStream(ze))
								.getDocumentElement().getElementsByTagName("metadata");
						for (int i = 0, j = metaTitleNodes.getLength(); i < j; i++) { 
							Node metaNode = metaTitleNodes.item(i);
							Node namedNode = metaNode.getFirstChild();
							while (namedNode != null) {
								String name = namedNode.getNodeName();
								// Any namespace prefix is accepted, for example "dc:title" or
								// "opf:title".
								if (name.endsWith(":title")) {
									//get InnerText of <dc:title> 
									bookName = namedNode.getFirstChild().getNodeValue();
									if(bookName != null) {
										break;
									}
								}
								namedNode = namedNode.getNextSibling();
							} // wend
							if(bookName != null) {
								break;
							}
						} // for metadata
					} // opf.
				}
			}
			// An empty title counts as no title, so the caller falls back to the plain big-file
			// test.
			if(!TextUtils.isEmpty(bookName)) {
				aliasNameString[0] = bookName;
			}
		} catch (Exception e) {
		} finally {
			// Closed on every path, including parse failures, which are otherwise swallowed.
			if(zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static void fillQingTingFMBigFileAliasName(Context context, TrashInfoDex duplicated, JniFileInfo file, String filePath, String filePathLower, String[] aliasNameString) {
		clearStringListToNull(aliasNameString);
		if(file.mLength <= sBifFileSize) {
		    //小于 不处理
			return;
		}
		
		//qtdownloadradio模块
		if(filePathLower.contains("@") && !filePathLower.startsWith("@") && !filePathLower.endsWith("@")) {
			String bookName = filePathLower.substring(filePathLower.indexOf("@") + 1);
			aliasNameString[0] = bookName;
			aliasNameString[1]= String.valueOf(1);
		}
	}
	
	/**
	 * Both alias routines call this first, so a routine that finds nothing always leaves the array
	 * all null.
	 */
	private static void clearStringListToNull(String[] stringsList) {
		if(stringsList != null) {
			for(int i = 0; i < stringsList.length; i++) {
				stringsList[i] = null;
			}
		}
	}

	////////////////////////////////////////////////////////音视频////////////////////////////////////////////////////////

	public void scanVideoRule(
			List<String> scanPathList) {
		// mVideoManager is set only when alias scanning was enabled at construction; otherwise
		// this method does nothing.
		if(mVideoManager == null || scanPathList == null) {
			//没有开启大文件或者扫描路径为空
			return;
		}
		
		if (scanPathList.size() == 0) {
			return;
		}
		
		long start = 0;
		if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
			start = System.currentTimeMillis();
		}
		// One query object serves the whole scan and is destroyed after the loop.
		IClearQuery clearQuery = ClearSDKUtils.getClearQueryImpl(mContext);
		List<VideoCategory> resultList = mVideoManager.scanVideoRule(scanPathList);
		for(VideoCategory singleCategory : resultList) {
			String desc = "";
			String pkg = "";
			// The source and package for a whole category come from the path summary of its first
			// video's hitPath; later videos in the category are not queried.
			if (singleCategory.videoList.size() > 0 && !TextUtils
					.isEmpty(singleCategory.videoList.get(0).hitPath)) {
				TrashInfo info = clearQuery.queryPathSummary(singleCategory.videoList
						.get(0).hitPath, false);
				if (info != null && info.bundle != null) {
					ArrayList<String> list = info.bundle.getStringArrayList("pkgList");
					if (list != null && list.size() > 0) {
						pkg = list.get(0);
					}
					if (!TextUtils.isEmpty(info.desc)) {
						desc = info.desc;
					}
				}
			}
			for(VideoInfo singleVideo : singleCategory.videoList) {
				// This uses >=, so a video of exactly 10485760 bytes is reported here, while
				// filterBigFile needs strictly more.
				if(singleVideo.size >= TrashScanItemBigFile.sBifFileSize) {
					TrashInfoDex videoDataTrashInfo = new TrashInfoDex();
					videoDataTrashInfo.path = singleVideo.path;
					videoDataTrashInfo.size = singleVideo.size;
					videoDataTrashInfo.dirPath = singleVideo.path;
					// The category description from the query takes precedence over each video's
					// own source.
					if (!TextUtils.isEmpty(desc)) {
						videoDataTrashInfo.src = desc;
					} else {
						videoDataTrashInfo.src = singleVideo.source;
					}
					videoDataTrashInfo.type = 35;
					videoDataTrashInfo.desc = singleVideo.title;
					videoDataTrashInfo.dataType = 2;
					
					//判重相关，音视频重复
					videoDataTrashInfo.overlapPath = singleVideo.path;
					videoDataTrashInfo.clearType = 1;
					
					//单独的音视频信息，需要单独赋值几个字段
					videoDataTrashInfo.videoPlayPath = singleVideo.playPath;
					videoDataTrashInfo.comeFormPath = singleVideo.source;
					videoDataTrashInfo.comeFormPathDesc = singleVideo.source;
					videoDataTrashInfo.packageName = pkg;
					
					mCallback.onFoundItem(videoDataTrashInfo);
				}
			}
		}
		
		if (null != clearQuery) {
			clearQuery.destroy();
		}

		if (ClearSDKEnv.DEBUG_PERFORMANCE_ANALYSIS) {
			OpLog.getInstance().d(TAG, "scanVideoRule time:" + (System.currentTimeMillis() - start), "clear_sdk_trash_clear");
		}
	}
	
	
}
