/*
 * Keeps a cache that maps each video's hit path to a readable source label, and offers static
 * helpers that sort, group, select and total videos for display. An instance loads the cache file
 * in its constructor. checkSource then finds each video's source from the cache, a clear-query
 * lookup or a path rule, drops records for paths that are gone, and writes the cache back. The
 * cache file's first line holds the language locale, so a change of language discards the cache
 * and resets the scan cache. sortVideo sorts a flat VideoInfo list in place and splits it into
 * VideoCategory groups by duration, age, month or source; the refresh methods recompute the counts
 * and sizes that getResultSummaryInfo adds up. Other helpers read video metadata, a JSON
 * description file and backslash-escaped text.
 */
package com.dratetor.cleancore.videoclear;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.TrashClearUtils;
import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.trashclear.TrashClearDatabaseHelper;
import com.dratetor.cleancore.update.V5FileUtils;
import com.dratetor.cleansdk.ResultSummaryInfo;
import com.dratetor.cleansdk.cloudquery.IClearQuery;
import com.dratetor.cleansdk.sdk.utils.ClearSDKUtils;
import com.dratetor.cleansdk.trashclear.TrashInfo;
import com.dratetor.cleansdk.videoclear.VideoCategory;
import com.dratetor.cleansdk.videoclear.VideoInfo;
import com.dratetor.plugin.clear.ClearModule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instance members work on the source cache and depend on mContext; the static members need no
 * instance and only touch the lists and files passed to them.
 */
public class MediaStoreVideoUtils {
	private static final boolean DEBUG = false;
	private static final String TAG = "MediaStoreVideoUtils";
	private Context mContext;
	
	/**
	 * Created lazily by the first getDesc lookup that misses the cache, and destroyed in
	 * onDestroy.
	 */
	private IClearQuery mClearQuery = null; 
	
	/**
	 * Name of the video config file that getConfigLines opens through V5FileUtils.
	 */
	public static final String VIDEO_FILENAME = "o_c_vdo.dat";
	/**
	 * Name of the source cache file, kept in the app's files directory; it is read in the
	 * constructor and rewritten by saveList and resetMediaVideoList.
	 */
	private static final String CLEAR_VIDEO_FILE = "o_c_m_v_f";
	
	/**
	 * Values for the type argument of sortVideo and sortVideoForGroup; any other value yields an
	 * empty group list.
	 */
	public static final int TYPE_SORT_SOURCE_UP_DURATION_DOWN  = 0;
	public static final int TYPE_SORT_DURATION_UP  = 1;//时长分类 升序
	public static final int TYPE_SORT_DURATION_DOWN  = 2;
	public static final int TYPE_SORT_DATEADDED_UP  = 3;//创建时间分类 升序
	public static final int TYPE_SORT_MONTH_DESC  = 4;
	public static final int TYPE_SORT_DATEADDED_DOWN  = 5;
	
	/**
	 * One cache record: the video's hit path, the label shown as its source and an optional
	 * package name; writeFile and parseFile store it as one pipe-separated line.
	 */
	private class MediaVideoForDesc {
		public String mHitPath;
		public String mSource;
		public String mPackageName;
	}
	/**
	 * Set when a record is added in getDesc or removed in saveList, so the cache file is rewritten
	 * only when its contents changed.
	 */
	private boolean isModify;
	/**
	 * Cache records in load order; isExist searches it linearly, so lookups grow with its size.
	 */
	private final List<MediaVideoForDesc> mMediaVideoList = new ArrayList<MediaVideoForDesc>();
	
    public MediaStoreVideoUtils(Context context) {
        super();
        this.isModify = false;
        this.mContext = context;
        // mContext must be set before this call, because parseFile passes it to VideoScanCache
        // when the stored locale does not match.
        parseFile(mContext.getFilesDir().getAbsolutePath() + File.separator + CLEAR_VIDEO_FILE);
    }

    
    /**
     * Labels each video with a source and then ends this instance's use: onDestroy clears mContext
     * and the cache, so a new instance is needed for further calls. Videos with an empty hit path,
     * or whose lookup gives no non-empty source, keep their existing source value.
     */
    public  void checkSource(List<VideoInfo> list) {
    	Set<Entry<String, String>> androidDirDesc = getAndroidDirDesc();
    	PackageManager packageManager = mContext.getPackageManager();
    	for (VideoInfo info : list) {
    		if (TextUtils.isEmpty(info.hitPath)) {
    			continue;
    		}
    		MediaVideoForDesc mediaVideoForDesc = getDesc(info.hitPath,androidDirDesc,info,packageManager);
    		if (mediaVideoForDesc == null || TextUtils.isEmpty(mediaVideoForDesc.mSource)) {
    			continue;
    		}
    		info.source = mediaVideoForDesc.mSource;
    	}
    	// Pruning runs only after every video was looked up, so records added in this pass are
    	// kept and only records whose paths are not in the list are dropped.
    	saveList(list);
    	onDestroy();
    }


	/**
	 * Loads the directory-to-description map through TrashClearDatabaseHelper. It returns null if
	 * the map is null or any exception is thrown; the helper's database is closed in every case.
	 */
	private Set<Entry<String, String>> getAndroidDirDesc() {
		TrashClearDatabaseHelper trashClearDatabaseHelper = null;
		Set<Entry<String, String>> entrySet = null;
		try {
			trashClearDatabaseHelper = new TrashClearDatabaseHelper(mContext);
			HashMap<String, String> allDirDesc = trashClearDatabaseHelper.getAndroidDirDesc();
			if(allDirDesc!=null){
				entrySet = allDirDesc.entrySet();
			}
		} catch (Exception e) {
		} finally {
			if (trashClearDatabaseHelper != null) {
				trashClearDatabaseHelper.closeDatabase();
			}
		}
		return entrySet;
	}

	/**
	 * Returns the description of the first directory key that is a whole-directory prefix of path,
	 * in the set's iteration order, or null. The path is lowercased but keys are used as given, so
	 * only lowercase keys can match.
	 */
	private String getSource(String path, Set<Entry<String, String>> entrySet) {
		if (TextUtils.isEmpty(path)||entrySet==null) {
			return null;
		}
		path = path.toLowerCase(Locale.US);
		for (Entry<String, String> entry : entrySet) {
			if (path.startsWith(entry.getKey())) {
				// Appending a separator to both sides stops partial-name matches: path
				// "/sdcard/abcd/x" starts with key "/sdcard/ab", but "/sdcard/abcd/x/" does not
				// start with "/sdcard/ab/", so the loop moves on. A path equal to the key still
				// matches.
				if(!path.endsWith(File.separator)){
					path = path + File.separator;
				}
				String key = entry.getKey();
				if(!key.endsWith(File.separator)){
					key = key + File.separator;
				}
				if (path.startsWith(key)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Removes each cache record whose hit path is not among the given videos. This compares every
	 * record with every video, so the cost is the product of both sizes.
	 */
	private void saveList(List<VideoInfo> list) {
		Iterator<MediaVideoForDesc> iterator = mMediaVideoList.iterator();
		while (iterator.hasNext()) {
			MediaVideoForDesc mediaVideoForDesc = iterator.next();
			boolean isFind = false;
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (mediaVideoForDesc.mHitPath.equals(list.get(i).hitPath)) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				iterator.remove();
				isModify = true;
			}
		}

		// The file is written only if something changed and records remain; when every record was
		// pruned the file on disk is left as it was.
		if (isModify && mMediaVideoList.size() > 0) {
			writeFile(mContext.getFilesDir().getAbsolutePath() + File.separator
					+ CLEAR_VIDEO_FILE);
		}

	}

	/**
	 * Frees the query object, drops the Context reference and empties the cache; checkSource calls
	 * it as its last step.
	 */
	private void onDestroy(){
		if(mClearQuery != null)
			mClearQuery.destroy();
		mContext = null;
		mMediaVideoList.clear();
	}

	/**
	 * Returns the installed app's label for pkgName, or "" when the package is not found or any
	 * throwable is raised, so callers can test the result with TextUtils.isEmpty.
	 */
	@SuppressLint("WrongConstant")
	public String getAppName(String pkgName,PackageManager pm) {
		String appName = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(
					pkgName, PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appName = appInfo.loadLabel(pm).toString();
			}
		} catch (Throwable e) {
		}
		if (appName == null) {
			appName = "";
		}
		return appName;
	}
	
	/**
	 * Returns the cached record for hitPath if one exists, even one without a source. Otherwise it
	 * tries, in order: the clear query (app label of the first package in its pkgList bundle, else
	 * the query's desc), then a directory prefix from entrySet, then the parent folder name of
	 * info.path.
	 */
	private MediaVideoForDesc getDesc(String hitPath,Set<Entry<String, String>> entrySet,VideoInfo info,PackageManager pm) {
		if (TextUtils.isEmpty(hitPath)) {
			return null;
		}
		// A cache hit skips the query and path rules entirely, so a stored source stays in use
		// until the record is pruned or the cache is reset.
		MediaVideoForDesc videoForDesc = isExist(hitPath);
		if (videoForDesc == null) {
			// 新记录总是加入缓存，但只有找到来源时才返回
			MediaVideoForDesc newDesc = new MediaVideoForDesc();
			newDesc.mHitPath = hitPath;
			// The query object is built on the first cache miss and reused for the rest of the
			// pass.
			if(mClearQuery == null)
				mClearQuery = ClearSDKUtils.getClearQueryImpl(mContext);
			TrashInfo trashInfo = mClearQuery.queryPathSummary(hitPath, false);
			if (trashInfo != null) {
				String appName = "";
				String pkgName = "";
				if(trashInfo.bundle != null){
					// Only the first package in the list is used to name the source.
					ArrayList<String> pkgList = trashInfo.bundle.getStringArrayList("pkgList");
					if(pkgList != null && pkgList.size() > 0){
						pkgName = pkgList.get(0);
					}
				}
				if(!TextUtils.isEmpty(pkgName)){
					appName = getAppName(pkgName, pm);
				}
				// An empty label, whether from no package or from getAppName failing, falls back
				// to the description returned by the query.
				if(TextUtils.isEmpty(appName)){
					newDesc.mSource = trashInfo.desc;
				}else{
					newDesc.mSource = appName;
				}
				videoForDesc = newDesc;
			}else{
				// When the directory map could not be loaded, the path rules are skipped and the
				// new record has no source.
				if(entrySet!=null){
					String source = getSource(hitPath, entrySet);
					if (TextUtils.isEmpty(source)&&!TextUtils.isEmpty(info.path)) {
						// The second-to-last segment is the parent folder name:
						// "/sdcard/Movies/clip.mp4" splits into "", "sdcard", "Movies" and
						// "clip.mp4", so the source becomes "Movies".
						String[] split = info.path.split(File.separator);
						if(split!=null&&split.length>1)
							source = split[split.length-2];
					}
					if (!TextUtils.isEmpty(source)) {
						newDesc.mSource = source;
						videoForDesc = newDesc;
					}
				}
			}
			// Every miss adds a record, even one without a source, so the same path is not queried
			// again while the record stays cached.
			isModify = true;
			mMediaVideoList.add(newDesc);
		}
		return videoForDesc;
	}

	/**【返回文件父目录相对于所匹配目录的路径】
	  */
	public static String convertPath(String filePath,List<String> dirs) {
		// Returns the parent folder of filePath relative to the first dir in dirs that prefixes
		// it. dirs must not be null, and its entries are expected without a trailing separator.
		// With dir "/sdcard/dcim" and file "/sdcard/dcim/camera/v.mp4", the parent
		// "/sdcard/dcim/camera" has 19 characters, so substring(13) gives "camera". The result is
		// null when no dir matches or when the parent is no longer than the dir.
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		String result = null;
		for (String path : dirs) {
			if (filePath.startsWith(path)) {
				String parentPath = getParent(filePath);
				if(parentPath==null||parentPath.length()<=path.length()){
					return null;
				}
				result = parentPath.substring(path.length() + 1);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Works out the parent path by string rules alone, without touching the file system.
	 * "/sdcard/DCIM/a.mp4" gives "/sdcard/DCIM" and "/a.mp4" gives "/". A path ending in a
	 * separator, or with no separator and no drive prefix, gives null.
	 */
	public static String getParent(String path) {
        int prefixLength, i = 0;
        char sep = File.separatorChar;

        int l = path.length();
        // A drive prefix such as "C:" is recognised only when the separator is a backslash, so on
        // Android prefixLength is always 0.
        if ((sep == '\\') && (l > 2) && (path.charAt(1) == ':')) {
            prefixLength = 2;
        } else {
            prefixLength = 0;
        }
        i = path.lastIndexOf(File.separatorChar);
        if ( i == -1 && prefixLength > 0) {
            i = prefixLength;
        }
        if (i == -1 || path.charAt(l - 1) == File.separatorChar) {
            return null;
        }

        // When the only separator is the leading one, it is kept so the root's child yields "/"
        // instead of an empty string.
        if ((path.indexOf(File.separatorChar) == i) &&
            (path.charAt(prefixLength) == File.separatorChar)) {
            return path.substring(0, i + 1);
        }
        return path.substring(0, i);
    }

	/**
	 * Empties the cache and, because writeFile deletes the file when the list is empty, removes
	 * the cache file too. This uses mContext, so it must run before checkSource ends the instance.
	 */
	public void resetMediaVideoList() {
		if (mMediaVideoList != null) {
			mMediaVideoList.clear();
		}
		writeFile(mContext.getFilesDir().getAbsolutePath() + File.separator
				+ CLEAR_VIDEO_FILE);
	}

	/**
	 * Overwrites filePath with the current locale on the first line, then one record per line as
	 * path, source and package joined by '|'. Empty fields are left out, so a record without a
	 * source is stored as its path alone. Write errors are printed and the partly written file is
	 * kept.
	 */
	public void writeFile(String filePath) {
		// 列表为空时删除文件
		if (mMediaVideoList != null && mMediaVideoList.size() != 0) {
			BufferedWriter writer = null;
			try {
				writer = new BufferedWriter(new FileWriter(new File(filePath),
						false));
				writer.write(ClearModule.getLangLocale() + "\n");
				for (MediaVideoForDesc desc : mMediaVideoList) {
					StringBuffer buffer = new StringBuffer(desc.mHitPath);
					if (!TextUtils.isEmpty(desc.mSource)) {
						buffer.append('|').append(desc.mSource);
					}
					if (!TextUtils.isEmpty(desc.mPackageName)) {
						buffer.append('|').append(desc.mPackageName);
					}
					writer.write(buffer.append('\n').toString());
				}
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			File file = new File(filePath);
			file.delete();
		}
	}
	
	/**
	 * Returns the first cache record whose hit path equals hitpath, or null. hitpath must not be
	 * null, since equals is called on it.
	 */
	public MediaVideoForDesc isExist(String hitpath){
		int size = mMediaVideoList.size();
		for(int i=0; i<size; i++) {
			if(hitpath.equals(mMediaVideoList.get(i).mHitPath)) {
				return mMediaVideoList.get(i);
			}
		}
		return null;
	}

	/**
	 * 	文件格式
	 *  第一行：当前语言，与当前语言不一致时不读取缓存，并重置扫描缓存
	 *  其余每行：路径|描述 或 路径|描述|包名
	 * @param filePath
	 */
	public void parseFile(String filePath) {
		// Loading stops at the first empty line or at end of file. If the first line differs from
		// the current locale, the scan cache is reset and no records are loaded. Lines that do not
		// split into exactly two or three fields are skipped. Read errors are ignored, leaving
		// whatever was loaded before the failure.
		File file = new File(filePath);
		if (!file.exists()){
			return ;
		}
		BufferedReader reader = null;
		String lans = ClearModule.getLangLocale();
		try {
			reader = new BufferedReader(new FileReader(file), 1024);
			String line = null;
			boolean isLastLan = true;
			while (!TextUtils.isEmpty(line = reader.readLine())) {
				if(isLastLan){
					if(!lans.equals(line)){
						VideoScanCache.resetBigFileScanCache(mContext);
						break;
					}
					isLastLan = false;
					continue;
				}
				String[] split = line.split("\\|");
				if(split.length == 2){
					MediaVideoForDesc videoForDesc = new MediaVideoForDesc();
					videoForDesc.mHitPath = split[0];
					videoForDesc.mSource = split[1];
					mMediaVideoList.add(videoForDesc);
				}else if(split.length == 3){
					MediaVideoForDesc videoForDesc = new MediaVideoForDesc();
					videoForDesc.mHitPath = split[0];
					videoForDesc.mSource = split[1];
					videoForDesc.mPackageName = split[2];
					mMediaVideoList.add(videoForDesc);
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	
	/**【这里是解析视频配置文件】
	  */
	private List<String> getConfigLines(Context context){
		// Opens the latest copy of the video config file, wraps it in a DES-decrypting stream
		// keyed from mContext and parses it into lines with Utils.parseConfigFile. It returns null
		// if the file cannot be opened or the stream cannot be built. The file is opened through
		// the context argument but the key comes from mContext.
		InputStream openLatestInputFile = V5FileUtils.openLatestInputFile(context, VIDEO_FILENAME);
		if(openLatestInputFile == null){
			return null;
		}
		
		String key = MobilesafeClearDexUtils.getDesKey(mContext);
		InputStream newInputStream = Utils.getDESDecryptInputStream(openLatestInputFile, key);
		if(newInputStream == null){
			return null;
		}
		InputStreamReader inReader = new InputStreamReader(newInputStream);
		return Utils.parseConfigFile(inReader);
	}

	//【从config文件中读取扫描路径】
	public List<String> getCamaraPathList(Context context) {
		// Collects the second ';'-separated field of every config line whose first field is
		// exactly "0", lowercased with the US locale, so "0;/DCIM/Camera" adds "/dcim/camera".
		// Returns an empty list, never null, when the config is missing; a line that throws is
		// skipped.
		List<String> filterList = new ArrayList<String>();
		
		List<String> configLinesMusic = getConfigLines(context);
		if(configLinesMusic == null){
			return filterList;
		}
		
		for(String stLine : configLinesMusic){
			try {
				if(!TextUtils.isEmpty(stLine)){
					String[] sampleCfg = stLine.split(";");
					if(sampleCfg != null && sampleCfg.length >= 2 && "0".equals(sampleCfg[0])) {
			    		String camaraPathList = sampleCfg[1];
			    		if(!TextUtils.isEmpty(camaraPathList)){
			    			filterList.add(camaraPathList.toLowerCase(Locale.US));
			    		}
					}
				}
			} catch (Exception e) {
			}
		}
		return filterList;
	}
	
	// ===========================【这里开始是分组排序】===========================================
	/**
	  * 合并所有分组中的视频后重新分组排序
	  */
	public static List<VideoCategory> sortVideoForGroup(List<VideoCategory> list,int sortType,Context context){
		// Flattens the videos of every category into one list and regroups them with sortVideo.
		// The new groups are fresh VideoCategory objects holding the same VideoInfo objects, and
		// each category's videoList must not be null.
		List<VideoInfo> videoList = new ArrayList<VideoInfo>();
		for(VideoCategory c : list){
			videoList.addAll(c.videoList);
		}
		return sortVideo(videoList, sortType, context);
	}
	/**
	  * 【分组刷新选择项】
	  */
	public static void refreshCategory(List<VideoCategory> list){
    	// Numbers the categories 0, 1, 2 and so on in list order and adds up their total and
    	// selected counts and sizes onto the values left by reset(). A category is marked
    	// all-selected only when at least one video is selected and every video is.
    	if (list == null || list.size() == 0) {
    		return ;
    	}
    	int id = 0;
    	for (VideoCategory c : list) {
    		c.reset();
    		c.id = id;
    		id++;
    		for (VideoInfo v : c.videoList) {
    			c.totalCount++;
    			c.totalSize += v.size;
	    		if (v.isSelected) {
	    			c.selectedCount++;
	    			c.selectedSize += v.size;
	    		}
    		}
    		if(c.selectedCount != 0 && c.selectedCount == c.totalCount){
    			c.isAllSelected = true;
    		}
    	}
    }

	/**【不同排序方式做不同处理】
	  */
	public  static List<VideoCategory> sortVideo(List<VideoInfo> src,int type,Context context) {
		// Sorts src in place, so the caller's list order changes, then builds groups whose order
		// depends on type. Duration bounds are in milliseconds and age bounds in seconds, and each
		// bound is inclusive. A null src returns null; an unknown type returns an empty list.
		if (src == null) {
			return null;
		}
		List<VideoCategory> result = new ArrayList<VideoCategory>();
		switch (type) {
		case TYPE_SORT_DURATION_UP: {
			Collections.sort(src,new Comparator<VideoInfo>() {
						@Override
						public int compare(VideoInfo lhs, VideoInfo rhs) {
							if (lhs.duration < rhs.duration) {
								return -1;
							} else if (lhs.duration > rhs.duration) {
								return 1;
							} else {
								return 0;
							}
						}
					});
			//分组概念
			VideoCategory category1 = null;
			VideoCategory category2 = null;
			VideoCategory category3 = null;
			for (VideoInfo vi : src) {
				// 60000 ms is one minute and 600000 ms is ten minutes; a video of exactly 60000 ms
				// falls in the first group.
				if (vi.duration <= 60000L) {
					if (category1 == null) {
						category1 = new VideoCategory();
						category1.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1minute_in", "1分钟以内");
						category1.videoList = new ArrayList<VideoInfo>();
					}
					category1.videoList.add(vi);
				} else if (vi.duration <= 600000L) {
					if (category2 == null) {
						category2 = new VideoCategory();
						category2.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_10minute_in", "10分钟以内");
						category2.videoList = new ArrayList<VideoInfo>();
					}
					category2.videoList.add(vi);
				} else {
					if (category3 == null) {
						category3 = new VideoCategory();
						category3.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_10minute_out", "10分钟以上");
						category3.videoList = new ArrayList<VideoInfo>();
					}
					category3.videoList.add(vi);
				}
			}
	
			if (category1 != null) {
				result.add(category1);
			}
	
			if (category2 != null) {
				result.add(category2);
			}
	
			if (category3 != null) {
				result.add(category3);
			}
	
		}
			break;
		case TYPE_SORT_DURATION_DOWN: {
	
			Collections.sort(src,new Comparator<VideoInfo>() {
						@Override
						public int compare(VideoInfo lhs, VideoInfo rhs) {
							if (lhs.duration < rhs.duration) {
								return 1;
							} else if (lhs.duration > rhs.duration) {
								return -1;
							} else {
								return 0;
							}
						}
					});
	
			//分组
			VideoCategory category1 = null;
			VideoCategory category2 = null;
			VideoCategory category3 = null;
			for (VideoInfo vi : src) {
				if (vi.duration <= 60000L) {
					if (category1 == null) {
						category1 = new VideoCategory();
						category1.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1minute_in", "1分钟以内");
						category1.videoList = new ArrayList<VideoInfo>();
					}
					category1.videoList.add(vi);
	
				} else if (vi.duration <= 600000L) {
					if (category2 == null) {
						category2 = new VideoCategory();
						category2.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_10minute_in", "10分钟以内");
						category2.videoList = new ArrayList<VideoInfo>();
					}
					category2.videoList.add(vi);
	
				} else {
					if (category3 == null) {
						category3 = new VideoCategory();
						category3.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_10minute_out", "10分钟以上");
						category3.videoList = new ArrayList<VideoInfo>();
					}
					category3.videoList.add(vi);
				}
			}
	
			// Groups are added longest first so they match the descending item order.
			if (category3 != null) {
				result.add(category3);
			}
	
			if (category2 != null) {
				result.add(category2);
			}
	
			if (category1 != null) {
				result.add(category1);
			}
	
		}
			break;
		case TYPE_SORT_DATEADDED_UP: {
	
			Collections.sort(src, new Comparator<VideoInfo>() {
				@Override
				public int compare(VideoInfo lhs, VideoInfo rhs) {
					if (lhs.dateAdded < rhs.dateAdded) {
						return -1;
					} else if (lhs.dateAdded > rhs.dateAdded) {
						return 1;
					} else {
						return 0;
					}
				}
			});
	
			// dateAdded is compared in seconds. 604800 is 7 × 86400 and 2592000 is 30 × 86400, so
			// a video added 10 days ago (span 864000) lands in the middle group. A dateAdded in
			// the future gives a negative span and falls in the first group.
			long current = System.currentTimeMillis() / 1000;
			VideoCategory category1 = null;
			VideoCategory category2 = null;
			VideoCategory category3 = null;
			for (VideoInfo vi : src) {
				long span = current - vi.dateAdded;
				if (span <= 604800L) {
					if (category1 == null) {
						category1 = new VideoCategory();
						category1.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1week_in", "1周之内");
						category1.videoList = new ArrayList<VideoInfo>();
					}
					category1.videoList.add(vi);
				} else if (span <= 2592000L) {
					if (category2 == null) {
						category2 = new VideoCategory();
						category2.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1month_in", "1个月之内");
						category2.videoList = new ArrayList<VideoInfo>();
					}
					category2.videoList.add(vi);
	
				} else {
					if (category3 == null) {
						category3 = new VideoCategory();
						category3.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1month_out", "1个月之前");
						category3.videoList = new ArrayList<VideoInfo>();
					}
					category3.videoList.add(vi);
				}
			}
	
			// Ascending order adds the oldest group first, so group order matches item order.
			if (category3 != null) {
				result.add(category3);
			}
	
			if (category2 != null) {
				result.add(category2);
			}
	
			if (category1 != null) {
				result.add(category1);
			}
	
		}
			break;
		case TYPE_SORT_MONTH_DESC: {
			if (src != null) {
				Collections.sort(src, new Comparator<VideoInfo>() {
					@Override
					public int compare(VideoInfo lhs, VideoInfo rhs) {
						if (lhs.dateAdded < rhs.dateAdded) {
							return 1;
						} else if (lhs.dateAdded > rhs.dateAdded) {
							return -1;
						} else {
							return 0;
						}
					}
				});
	
				// Videos are grouped by a year-month label from the default time zone, with
				// dateAdded turned from seconds into milliseconds. Since the items were sorted
				// newest first, each group's list stays in that order.
				HashMap<String, VideoCategory> dataMap = new HashMap<String, VideoCategory>();
				for (VideoInfo vi : src) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
					Date curDate = new Date(vi.dateAdded * 1000);
					String monthStr = formatter.format(curDate);
					VideoCategory category = dataMap.get(monthStr);
					if (category == null) {
						category = new VideoCategory();
						category.name = monthStr;
					}
					if (category.videoList == null) {
						category.videoList = new ArrayList<VideoInfo>();
					}
					category.videoList.add(vi);
					dataMap.put(monthStr, category);
				}
	
				for (Entry<String, VideoCategory> entry : dataMap.entrySet()) {
					result.add(entry.getValue());
				}
	
				// The HashMap loses order, so groups are sorted by name in reverse. A four-digit
				// year followed by a two-digit month makes string order match time order, so the
				// newest month comes first.
				Collections.sort(result, new Comparator<VideoCategory>() {
					@Override
					public int compare(VideoCategory lhs, VideoCategory rhs) {
						String csum1 = rhs.name;
						String csum2 = lhs.name;
						return csum1.compareTo(csum2);
					}
				});
			}
		}
			break;
		case TYPE_SORT_DATEADDED_DOWN: {
			Collections.sort(src, new Comparator<VideoInfo>() {
				@Override
				public int compare(VideoInfo lhs, VideoInfo rhs) {
					if (lhs.dateAdded < rhs.dateAdded) {
						return 1;
					} else if (lhs.dateAdded > rhs.dateAdded) {
						return -1;
					} else {
						return 0;
					}
				}
			});
	
			// Names are reversed here: category3 holds the newest videos and is added first, so
			// groups run newest to oldest like the items.
			long current = System.currentTimeMillis() / 1000;
			VideoCategory category1 = null;
			VideoCategory category2 = null;
			VideoCategory category3 = null;
			for (VideoInfo vi : src) {
				long span = current - vi.dateAdded;
				if (span <= 604800L) {
					if (category3 == null) {
						category3 = new VideoCategory();
						category3.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1week_in", "1周之内");
						category3.videoList = new ArrayList<VideoInfo>();
					}
					category3.videoList.add(vi);
				} else if (span <= 2592000L) {
					if (category2 == null) {
						category2 = new VideoCategory();
						category2.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1month_in", "1个月之内");
						category2.videoList = new ArrayList<VideoInfo>();
					}
					category2.videoList.add(vi);
					
				} else {
					if (category1 == null) {
						category1 = new VideoCategory();
						category1.name = TrashClearUtils.getResStringById(context, "sysclear_mediastore_1month_out", "1个月之前");
						category1.videoList = new ArrayList<VideoInfo>();
					}
					category1.videoList.add(vi);
				}
			}
	
			if (category3 != null) {
				result.add(category3);
			}
	
			if (category2 != null) {
				result.add(category2);
			}
	
			if (category1 != null) {
				result.add(category1);
			}
	
		}
			break;
		case TYPE_SORT_SOURCE_UP_DURATION_DOWN: {
			// Videos with a source come first, ordered by a Chinese-locale Collator; videos with
			// an empty source come last. Ties, including two empty sources, fall through to
			// duration in descending order.
			Collections.sort(src,new Comparator<VideoInfo>() {
						@Override
						public int compare(VideoInfo lhs, VideoInfo rhs) {
							if (TextUtils.isEmpty(lhs.source)
									|| TextUtils.isEmpty(rhs.source)) {
								if (TextUtils.isEmpty(lhs.source)
										&& !TextUtils.isEmpty(rhs.source)) {
									return 1;
								} else if (!TextUtils.isEmpty(lhs.source)
										&& TextUtils.isEmpty(rhs.source)) {
									return -1;
								}
							} else {
								int strCompare = Collator.getInstance(
										Locale.CHINESE).compare(lhs.source,rhs.source);
								if (strCompare != 0) {
									return strCompare;
								}
							}
	
							if ((lhs.duration) < rhs.duration) {
								return 1;
							} else if (lhs.duration > rhs.duration) {
								return -1;
							} else {
								return 0;
							}
						}
					});
			// Splits the sorted list into runs: a new group starts whenever the source differs
			// from the previous video's, and empty sources share one group. Ids start at 0 and
			// follow the order in which groups are created.
			VideoInfo pre = null;
			VideoCategory category = null;
			int index = 0;
			for (VideoInfo info : src) {
				if (pre != null && category != null) {
					if ((info.source != null && info.source.equals(pre.source))
							|| (TextUtils.isEmpty(info.source) && TextUtils
									.isEmpty(pre.source))) {
	
					} else {
						result.add(category);
						category = null;
					}
				}
	
				if (category == null) {
					category = new VideoCategory();
					category.id = index;
					category.videoList = new ArrayList<VideoInfo>();
					index++;
				}
	
				// The name is taken from the group's first video, with the localized "other" label
				// for an empty source.
				if (TextUtils.isEmpty(category.name)) {
				    if (TextUtils.isEmpty(info.source)) {
				    	String otherStr = TrashClearUtils.getResStringById(context, "clear_sdk_other", "other");
				        category.name = otherStr;
				    } else {
				        category.name = info.source;
				    }
				}
				category.videoList.add(info);
				pre = info;
			}
			// The last open group is never closed inside the loop, so it is added here; an empty
			// src adds nothing.
			if (category != null && category.videoList.size() > 0) {
				result.add(category);
			}
		}
			break;
		default:
			break;
		}
	
		return result;
	}

	/**
	 * Holds fields read by parseAppListFile: "playTime", "seconds" and "vid" fill playtime,
	 * duration and foldername, and iconName is not set by it.
	 */
	public static class TudouVideoStruct {
        public long playtime; // 播放时间
        public int segcount; // 视频段数
        public String title; // 视频标题
        public String showname; // 展示的名字
        public long size; // 视频大小
        public String iconName;
        public String imgUrl; // icon地址
        public long createtime; // 创建时间
        public long duration; // 总时长
        public String foldername;
    }
	/**
	 * Reads a UTF-8 JSON object from path and copies the keys that are present into a new struct;
	 * missing keys keep Java defaults. It returns null if the file does not exist, the root is not
	 * a JSON object, or parsing fails. An empty file gives a struct with all defaults.
	 */
	public static TudouVideoStruct parseAppListFile(Context context, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            FileInputStream instream = new FileInputStream(file);
            TudouVideoStruct tStruct = new TudouVideoStruct();
            String data = loadUtf8File(context, instream);
            if (data != null && data.length() > 0) {
                JSONTokener jsonParser = new JSONTokener(data);
                JSONObject root = (JSONObject) jsonParser.nextValue();
                if (root.has("playTime")) {
                    tStruct.playtime = root.getLong("playTime");
                }

                if (root.has("segcount")) {
                    tStruct.segcount = root.getInt("segcount");
                }

                if (root.has("title")) {
                    tStruct.title = root.getString("title");
                }

                if (root.has("showname")) {
                    tStruct.showname = root.getString("showname");
                }

                if (root.has("size")) {
                    tStruct.size = root.getLong("size");
                }

                if (root.has("imgUrl")) {
                    tStruct.imgUrl = root.getString("imgUrl");
                }

                if (root.has("createtime")) {
                    tStruct.createtime = root.getLong("createtime");
                }

                if (root.has("seconds")) {
                    tStruct.duration = root.getLong("seconds");
                }

                if (root.has("vid")) {
                    tStruct.foldername = root.getString("vid");
                }
            }

            return tStruct;
        } catch (Exception e) {
        }

        return null;
    }
	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8, returning null on any
	 * error. The stream is closed here in every case, so the caller must not use it afterwards.
	 */
	public static String loadUtf8File(Context context,InputStream stream) {
	    if (stream == null) {
	        return null;
	    }
	    ByteArrayOutputStream outStream = null;
	    try {
	        outStream = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int length = 0;
	        while ((length = stream.read(buffer)) != -1) {
	            outStream.write(buffer, 0, length);
	        }
	        return new String(outStream.toByteArray(), "utf-8");
	    } catch (FileNotFoundException ex) {
	    } catch (Exception e) {
	    } finally {
	        try {
	            if (outStream != null) {
	                outStream.close();
	            }
	            if (stream != null) {
	            	stream.close();
	            }
	        } catch (Exception exception) {
	        }
	    }
	    return null;
	}
	
	/**
	 * Returns the metadata title: "" when the retriever fails, and null when the file has no
	 * title, since extractMetadata returns null for absent keys.
	 */
	public static String getTitleFromVideo(String video) {
    	String title = "";
    	try {
    		title = getVideoInfo(video, MediaMetadataRetriever.METADATA_KEY_TITLE);
    		} catch (Exception e) {
    		}
    	return title;
    }
    /**
     * The duration string from the retriever is in milliseconds; a missing value or a parse
     * failure leaves 0.
     */
    public static long getDurationFromVideo(String video) {
    	long duration = 0;
    	try {
    		String durationStr = getVideoInfo(video, MediaMetadataRetriever.METADATA_KEY_DURATION);
    		if (!TextUtils.isEmpty(durationStr)) {
    			duration = Long.parseLong(durationStr);
    		}
    		} catch (Exception e) {
    		}
    	return duration;
    }
    
    /**
     * Builds a new retriever for each call and releases it in finally. It returns "" if the data
     * source cannot be set, and otherwise the raw extracted value, which may be null.
     */
    public static String getVideoInfo(String video,final int id) {
    	String info = "";
    	MediaMetadataRetriever meta = null;
    	try {
    		meta = new MediaMetadataRetriever();
    		meta.setDataSource(video);
    		String data = meta.extractMetadata(id);
    		info = data;
    		} catch (Exception e) {
    		} finally {
    			if (meta != null) {
    				try {
    					meta.release();
    				} catch (Exception e) {
    				}
    			}
    		}
    	return info;
    }
    
    /**
     * Cuts at the last '.', so "clip.mp4" gives "clip" and "movie.part.mp4" gives "movie.part". A
     * string without a dot, an empty string or null is returned unchanged.
     */
    public static String getNameWithNoSuffix(final String path) {
    	if (TextUtils.isEmpty(path)) {
    		return path;
    	}
        int lastIndexOf2 = path.lastIndexOf(".");
        if(lastIndexOf2 >= 0){
        	return path.substring(0, lastIndexOf2);
        }
        return path;
    }
	
    
   
	/**
	 * 【全选或全不选功能】
	 */
    public static void changeVideoInfoGroupSelected(List<VideoCategory> allGroup,final boolean isSelect) {
        
        // Applies the same selection to every group; counts and sizes are not changed, so
        // refreshVideoInfoGroup is needed afterwards.
        if (allGroup == null) {
            return;
        }        
        
        for (VideoCategory group : allGroup) {
        	changeVideoInfoGroupSelected(group, isSelect);
        }
    }
    
    /**
	 * 【每组的全选或全不选功能】
	 */
    public static void changeVideoInfoGroupSelected(VideoCategory group,final boolean isSelect) {
    	// Sets the group flag and every video's flag to isSelect. A group with a null videoList
    	// still gets its flag set.
    	if (group == null) {
    		return;
    	}
    	group.isAllSelected = isSelect;
    	if(group.videoList != null) {
    		for (VideoInfo info : group.videoList) {
    			info.isSelected = isSelect;
    		}
    	}
    }
    /**
	  * 【分组中刷新选择项】
	  */
    public static void refreshVideoInfoGroup(List<VideoCategory> allGroup) {
        // Recomputes the totals of each group in the list; a null list is ignored.
        if (allGroup == null) {
            return;
        }
        for (VideoCategory group : allGroup) {
        	refreshVideoInfoGroup(group);
        }
    }
    /**
	  * 【分组中刷新选择项】
	  */
    public static void refreshVideoInfoGroup(VideoCategory group) {
        // Unlike refreshCategory, this overwrites the counts and sizes instead of adding to them.
        // It marks the group all-selected when every video is selected, which holds for an empty
        // list because 0 equals 0.
        if (group == null || group.videoList == null) {
            return;
        }
        int selectCount = 0;
        long selectSize = 0;
        int totalCount = 0;
        long totalSize = 0;
        for (VideoInfo info : group.videoList) {
        	if (info.isSelected) {
        		selectCount++;
        		selectSize += info.size;
        	}
        	totalCount++;
        	totalSize += info.size;
        }
        group.totalCount = totalCount;
        group.totalSize = totalSize;
        group.selectedCount = selectCount;
        group.selectedSize = selectSize;
        group.isAllSelected = (group.videoList.size() == selectCount) ? true : false;
    }
    
	   /**
     * 获取总个数、总大小以及选中的个数和大小
     */
    public static ResultSummaryInfo getResultSummaryInfo(List<VideoCategory> allGroup) {
    	// Adds up the stored per-group totals, so the groups should be refreshed first; allGroup
    	// must not be null.
    	ResultSummaryInfo info = new ResultSummaryInfo();
    	for (VideoCategory c : allGroup) {
    		info.count += c.totalCount;
    		info.size += c.totalSize;
    		info.selectedCount += c.selectedCount;
    		info.selectedSize += c.selectedSize;
    	}
        return info;
    }
    
    /**
     * 转换unicode编码显示
     */
    public static String unicodeToUtf8(final String str){
    	if (TextUtils.isEmpty(str)) {
			return "";
		}
        int len = str.length();  
        StringBuilder sb = new StringBuilder(len);  
        try {
			for(int i=0;i<len;){  
			    char aChar = str.charAt(i++);  
			    if(aChar == '\\'){  
			        aChar = str.charAt(i++);  
			        if(aChar == 'u'){  
			            // Read the xxxx   
			            int value=0;    
			            for(int j=0; j<4; j++) {  
			                aChar = str.charAt(i++);  
			                switch(aChar) {    
			                  case '0': 
			                  case '1': 
			                  case '2': 
			                  case '3': 
			                  case '4':   
			                  case '5':   
			                  case '6':   
			                  case '7':   
			                  case '8':   
			                  case '9':  
			                     // Each hex digit shifts the value left by four bits, so four
			                     // digits fill the 16 bits of one char.
			                     value = (value << 4) + aChar - '0';  
			                     break;  
			                  case 'a':   
			                  case 'b':   
			                  case 'c':   
			                  case 'd':   
			                  case 'e':   
			                  case 'f':    
			                       value = (value << 4) + 10 + aChar - 'a';   
			                       break;  
			                  case 'A':   
			                  case 'B':   
			                  case 'C':   
			                  case 'D':   
			                  case 'E':   
			                  case 'F':   
			                       value = (value << 4) + 10 + aChar - 'A';   
			                       break;  
			                  default:
			                      throw new IllegalArgumentException(   
			                                   "Malformed   \\uxxxx   encoding.");     
			                }  
			             }  
			            sb.append((char)value);  
			        }  
			        else {  
			            if(aChar == 't'){     
			                aChar = '\t';   
			            }else if(aChar == 'r'){   
			                aChar = '\r';   
			           }else if(aChar == 'n'){    
			                aChar = '\n';    
			           }else if(aChar == 'f'){    
			                aChar = '\f';    
			           }  
			            sb.append(aChar);  
			        }  
			    }  
			    else{  
			        sb.append(aChar);  
			    } 
			} 
		} catch (Throwable e) {
		}
        return sb.toString();  
    }

    
}
