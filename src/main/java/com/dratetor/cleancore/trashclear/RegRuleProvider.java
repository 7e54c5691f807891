/*
 * Loads an encrypted rule file when constructed, splits each line on ";" and files each rule into
 * per-type maps and lists by its leading type number, and serves those rules to the scanner
 * through the IRegRuleOper getters. The constructor runs all parsing, so each getter sees the
 * finished tables. Some rule types (7, 8, and date entries starting with "*" in type 9) go to the
 * ScanStarPath singleton, whose init() runs only after a file has been parsed. Installed package
 * names must be supplied through setInstalledApkList before getMatchedPkg can match anything.
 */
package com.dratetor.cleancore.trashclear;

import android.content.Context;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.Utils;
import com.dratetor.cleancore.plugins.MobilesafeClearDexUtils;
import com.dratetor.cleancore.update.V5FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RegRuleProvider implements IRegRuleOper {

	public static final String TAG = "RegRuleProvider";
	// 正则匹配模式
	public static final int MATCH_REG = 1;
	// 前缀匹配模式
	public static final int MATCH_PRE = 2;
	// 全字匹配
	public static final int MATCH_FUL = 3;
	/**
	 * Created eagerly and final, unlike the other maps, so getDatePathList never sees a null map;
	 * keys are lowercased second fields of type 9 lines.
	 */
	private final Map<String, List<DatePathFolder>> mDatePathMap = new HashMap<String, List<DatePathFolder>>();

	/**
	 * Stays null until setInstalledApkList is called; getMatchedPkg returns null while it is null.
	 */
	public List<String> mInstalledAppPkgList;

	// 包名正则规则
	private Map<String, List<String>> mPkgRegularMap; // key=1
	// 前缀匹配规则+子路径+包名
	private Map<String, List<TrashInfoDex>> mSubPathEmbedPkgMap; // key=2
	// 目录下面根据文件前缀或后缀的清除策略
	private Map<String, List<TrashInfoDex>> mPreSubfixMap5; // key=5
	/**
	 * Holds type 6 prefixes with their leading "<" removed, keyed by the lowercased second field.
	 */
	private Map<String, List<String>> mPreSubfixPkgMap; // key=6

	// 根目录下嵌入包名的规则列表
	private Map<String, List<RegRuleInfo>> mRootPathEmbedRegularPkgMap3; // key=3
	// 根目录下具体到目录的配置
	private Map<String, List<TrashInfoDex>> mSubPathRegularMap4; // key=4

	// 获取文件收集的rule
	List<TrashScanItemFileCache.FileCacheRule> mFileCacheRuleList = new ArrayList<TrashScanItemFileCache.FileCacheRule>();
	private Context mContext = null;

	public RegRuleProvider(Context context) {
		this.mContext = context;
		regRulePrepare();
	}

	// 获取扫描策略配置的列表
	@Override
	public List<TrashInfoDex> getSubPathEmbedPkgList(String pkg) {
		if (null != mSubPathEmbedPkgMap) {
			return mSubPathEmbedPkgMap.get(pkg);
		}

		return null;
	}

	@Override
	public List<TrashInfoDex> getSubPathRegList(String pkg) {
		if (null != mSubPathRegularMap4) {
			return mSubPathRegularMap4.get(pkg);
		}
		return null;
	}

	@Override
	public List<TrashInfoDex> getPrefixPathList(String pkg) {
		if (null != mPreSubfixMap5) {
			return mPreSubfixMap5.get(pkg);
		}
		return null;
	}

	@Override
	public List<DatePathFolder> getDatePathList(String pkg) {
		if (null != mDatePathMap) {
			return mDatePathMap.get(pkg);
		}
		return null;
	}

	public class DatePathFolder {
		public String mName;
		public int mDateNum = 0;
	}

	@Override
	public void setInstalledApkList(List<String> pkgList) {
		this.mInstalledAppPkgList = pkgList;
	}

	// 按匹配类型获取包名列表
	@Override
	public List<String> getPkgListByMatchType(String pkg, int matchType) {
		if (matchType == MATCH_REG) {
			if (null != mPkgRegularMap) {
				return mPkgRegularMap.get(pkg);
			}
		} else if (matchType == MATCH_PRE) {
			if (null != mPreSubfixPkgMap) {
				return mPreSubfixPkgMap.get(pkg);
			}
		}
		return null;
	}

	@Override
	public String getMatchedPkg(String rule, int matchType) {
		if (mInstalledAppPkgList == null) {
			return null;
		}
		if (matchType == MATCH_REG) {
			Pattern pattern = Pattern.compile(rule);
			for (String pkg : mInstalledAppPkgList) {
				if (pattern.matcher(pkg).matches()) {
					return pkg;
				}
			}
		} else if (matchType == MATCH_PRE) {
			for (String pkg : mInstalledAppPkgList) {
				if (pkg.startsWith(rule)) {
					return pkg;
				}
			}
		} else if (matchType == MATCH_FUL) {
			for (String pkg : mInstalledAppPkgList) {
				if (pkg.equalsIgnoreCase(rule)) {
					return pkg;
				}
			}
		}
		return null;
	}

	@Override
	public List<TrashScanItemFileCache.FileCacheRule> getFileCacheRuleList() {
		return mFileCacheRuleList;
	}

	@Override
	public Map<String, List<RegRuleInfo>> getRootPathEmbedRegPkg() {
		return mRootPathEmbedRegularPkgMap3;
	}

	// 文件扫描规则解析
	private void regRulePrepare() {
		// If no input file is found, nothing is parsed, every map except mDatePathMap stays null
		// and ScanStarPath.init() is not called.
		InputStream is =  V5FileUtils.openLatestInputFile(mContext, "addata");
		if (is != null) {
			// 解密规则文件
			is = MobilesafeClearDexUtils.getDESDecryptInputStream(is,
					MobilesafeClearDexUtils.getDesKey(mContext));
			// A null stream after decryption ends loading with no rules.
			if(is == null)
				return;

			InputStreamReader reader = new InputStreamReader(is);
			List<String> lines = Utils.parseConfigFile(reader);
			parseRuleFile(lines);
			//对*号进行处理
			ScanStarPath.getInstance().init();
		}

	}

	// 配置文件解析，用了字符串分割
	private void parseRuleFile(List<String> lines) {
		// Field layout per line: field 0 is the type number, field 1 becomes the lowercased map
		// key; the remaining fields depend on the type.
		if ((null == lines) || lines.isEmpty()) {
			return;
		}

		for (String line : lines) {
			try {
				if (TextUtils.isEmpty(line)) {
					continue;
				}
				String[] subStr = line.split(";");
				// Lines with fewer than two fields cannot carry a type and key, so they are
				// skipped.
				if ((null == subStr) || (subStr.length < 2)) {
					continue;
				}

				if (subStr[0].equals("0")) {
					// 跳过类型为0的行
					continue;
				}

				// A non-numeric type throws NumberFormatException, which the catch below swallows,
				// dropping only that line.
				int index = Integer.parseInt(subStr[0]);

				// key为小写的第二个字段
				String key = subStr[1].toLowerCase();

				// 包名正则的配置采用index=1
				if (index == 1) {
					onResolvePkgReg(key, subStr);
					continue;
				}

				// 目录下子路径加包名的配置采用index=2
				if (index == 2) {
					onResolveSubPathEmbedPkg(key, subStr);
					continue;
				}

				// 根目录下嵌入包名的配置采用index=3
				if (index == 3) {
					onResolveRootPathEmbedRegPkg(key, subStr);
					continue;
				}

				// 根目录下具体到目录的配置采用index=4
				if (index == 4) {
					onResolveSubPathReg(key, subStr);
					continue;
				}

				// 某个文件包含前缀或者后缀的配置采用index=5
				if (index == 5) {
					onResolvePreSubFix(key, subStr);
					continue;
				}

				// 某个路径包含前缀的配置采用index=6
				if (index == 6) {
					onResolvePreSubPath(key, subStr);
					continue;
				}

				// 模糊根路径部分通配的扫描路径
				if (index == 7) {
					ScanStarPath.getInstance().addFolderWithStarList(key);
					continue;
				}

				// 模糊根路径所有子节点的扫描路径
				if (index == 8) {
					ScanStarPath.getInstance().addFolderWithStarMoreList(key);
					continue;
				}

				// 日期路径规则，包含根目录，日期个数，及子目录
				if (index == 9) {
					addDatePathMap(key, subStr[2]);
					continue;
				}

				// 文件收集规则
				if (index >= 10 && index <= 17){
					// Only types 10–13, 16 and 17 create a rule in onParseFileRules; 14 and 15
					// fall through it without effect.
					onParseFileRules(subStr);
					continue;
				}

				//正则文件路径的规则
				if (index == 20 || index == 21){
					makeNewTrashInfoDexForRegRoot(subStr);
					continue;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Field 2 is not read by any file cache type; match fields use "<text" for a prefix (mIsPre
	 * true) and "text>" for a suffix, e.g. "<log_" gives "log_" and "tmp>" gives "tmp". A field
	 * with neither marker drops the rule.
	 */
	private void onParseFileRules(String[] subStr) {
		if (subStr[0].equals("10")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_ROOT_PRE;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			if(subStr[4].startsWith("<")){
				rule.mFileMatch = subStr[4].substring(1);
				rule.mIsPre = true;
			}else if(subStr[4].endsWith(">")){
				rule.mFileMatch = subStr[4].substring(0, subStr[4].length() - 1);
				rule.mIsPre = false;
			}else{
				return;
			}
			rule.mDes = subStr[5];
			mFileCacheRuleList.add(rule);
		}else if(subStr[0].equals("11")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_STAR_PRE;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			if(subStr[4].startsWith("*")){
				rule.mSubPath = subStr[4].substring(2);
			}
			if(subStr[5].startsWith("<")){
				rule.mFileMatch = subStr[5].substring(1);
				rule.mIsPre = true;
			}else if(subStr[5].endsWith(">")){
				rule.mFileMatch = subStr[5].substring(0, subStr[5].length() - 1);
				rule.mIsPre = false;
			}else{
				return;
			}
			rule.mDes = subStr[6];
			mFileCacheRuleList.add(rule);
		}else if(subStr[0].equals("12")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_ROOT_KEYCOUNT;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			// "3|5" gives mKeyCount {3, 5}; a field of only "|" splits to zero items and the rule
			// is dropped, and a non-numeric item throws and loses the line.
			String[] nitems = subStr[4].split("\\|");
			if(nitems.length <= 0){
				return ;
			}
			rule.mKeyCount = new int[nitems.length];
			for(int i = 0; i < nitems.length; i++){
				rule.mKeyCount[i] = Integer.parseInt(nitems[i]);
			}
			rule.mDes = subStr[5];
			mFileCacheRuleList.add(rule);
		}else if(subStr[0].equals("13")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_ROOT_MULTI_PRE;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			String[] nitems = subStr[4].split("\\|");
			if(nitems.length <= 0){
				return ;
			}
			rule.mMultiMatch = new ArrayList<TrashScanItemFileCache.MultiFileMatch>(5);
			for(int i = 0; i < nitems.length; i++){
				TrashScanItemFileCache.MultiFileMatch match = new TrashScanItemFileCache.MultiFileMatch();
				// One unmarked item discards the whole rule, including items already collected.
				if(nitems[i].startsWith("<")){
					match.mFileMatch = nitems[i].substring(1);
					match.mIsPre = true;
				}else if(nitems[i].endsWith(">")){
					match.mFileMatch = nitems[i].substring(0, nitems[i].length() - 1);
					match.mIsPre = false;
				}else{
					return;
				}
				rule.mMultiMatch.add(match);
			}
			rule.mDes = subStr[5];
			mFileCacheRuleList.add(rule);
		}else if(subStr[0].equals("16")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_MULTI_STAR_KEYCOUNT;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			rule.mSubPath = subStr[4];
			String[] nitems = subStr[5].split("\\|");
			if(nitems.length <= 0){
				return ;
			}
			rule.mKeyCount = new int[nitems.length];
			for(int i = 0; i < nitems.length; i++){
				rule.mKeyCount[i] = Integer.parseInt(nitems[i]);
			}
			rule.mDes = subStr[6];
			mFileCacheRuleList.add(rule);
		}else if(subStr[0].equals("17")){
			TrashScanItemFileCache.FileCacheRule rule = new TrashScanItemFileCache.FileCacheRule();
			rule.mType = TrashScanItemFileCache.TYPE_FILE_CACHE_MULTI_STAR_MULTI_PRE;
			rule.mPkg = subStr[1];
			rule.mRootPath = subStr[3];
			rule.mSubPath = subStr[4];
			String[] nitems = subStr[5].split("\\|");
			if(nitems.length <= 0){
				return ;
			}
			rule.mMultiMatch = new ArrayList<TrashScanItemFileCache.MultiFileMatch>(5);
			for(int i = 0; i < nitems.length; i++){
				TrashScanItemFileCache.MultiFileMatch match = new TrashScanItemFileCache.MultiFileMatch();
				if(nitems[i].startsWith("<")){
					match.mFileMatch = nitems[i].substring(1);
					match.mIsPre = true;
				}else if(nitems[i].endsWith(">")){
					match.mFileMatch = nitems[i].substring(0, nitems[i].length() - 1);
					match.mIsPre = false;
				}else{
					return;
				}
				rule.mMultiMatch.add(match);
			}
			rule.mDes = subStr[6];
			mFileCacheRuleList.add(rule);
		}

	}

	/**
	 * Appends field 2 to the list for the key, so several type 1 lines with the same key
	 * accumulate rather than replace.
	 */
	private void onResolvePkgReg(String key, String[] subStr) {
		List<String> list;
		if (null == mPkgRegularMap) {
			mPkgRegularMap = new HashMap<String, List<String>>();
		}
		list = mPkgRegularMap.get(key);

		if (null == list) {
			list = new ArrayList<String>(1);
		}

		list.add(subStr[2]);
		mPkgRegularMap.put(key, list);
	}

	// 目录路径带起始通配符
	private void onResolvePreSubPath(String key, String[] subStr) {
		List<String> list;
		if (null == mPreSubfixPkgMap) {
			mPreSubfixPkgMap = new HashMap<String, List<String>>();
		}
		list = mPreSubfixPkgMap.get(key);

		if (null == list) {
			list = new ArrayList<String>(1);
		}

		// 放入list，带通配符的路径列表
		String subPath = subStr[2];
		// Entries without a leading "<" are ignored and do not create a list entry.
		if (subPath.startsWith("<")) {
			list.add(subPath.substring(1));
			mPreSubfixPkgMap.put(key, list);
		}
	}

	// 目录加子路径的配置
	private void onResolveSubPathEmbedPkg(String key, String[] subStr) {
		List<TrashInfoDex> list;
		// The map is created before the length check, so a short type 2 line still leaves an
		// empty, non-null map.
		if (null == mSubPathEmbedPkgMap) {
			mSubPathEmbedPkgMap = new HashMap<String, List<TrashInfoDex>>();
		}
		if (subStr.length < 7) {
			return;
		}

		TrashInfoDex dex = new TrashInfoDex();

		// Joins fields 1 and 2 with the platform separator, e.g. "sdcard" and "cache" give
		// "sdcard/cache" on Android.
		dex.path = subStr[1] + File.separator + subStr[2];
		dex.desc = subStr[3];
		dex.dataType = Utils.tranInt(subStr[4], 0);
		dex.clearType = Utils.tranInt(subStr[5], 0);
		dex.initClearType();
		dex.clearAdvice = subStr[6];
		// Field 7 is optional; when it is present but non-numeric, Utils.tranInt is given 1 as its
		// default.
		if (subStr.length > 7) {
			dex.uninstalledClearType = Utils.tranInt(subStr[7], 1);
		}
		list = mSubPathEmbedPkgMap.get(key);

		if (null == list) {
			list = new ArrayList<TrashInfoDex>(1);
		}

		list.add(dex);
		mSubPathEmbedPkgMap.put(key, list);
	}

	// 根目录加上通配符的配置
	private void onResolveRootPathEmbedRegPkg(String key, String[] subStr) {
		List<RegRuleInfo> list;
		if (null == mRootPathEmbedRegularPkgMap3) {
			mRootPathEmbedRegularPkgMap3 = new HashMap<String, List<RegRuleInfo>>();
		}
		// Needs fields 0–8; field 5 is never read, and field 8 feeds both clearAdvice (as text)
		// and suggestion (as a number).
		if (subStr.length < 9) {
			return;
		}
		RegRuleInfo dex = new RegRuleInfo();
		dex.patternId = subStr[0];
		dex.path = subStr[1];
		dex.subPath = subStr[2];
		dex.packageName = subStr[3];
		dex.pkgList = new ArrayList<String>(2);
		dex.pkgList.add(dex.packageName);
		dex.desc = subStr[4];
		dex.type =  321;
		dex.dataType = Utils.tranInt(subStr[6], 0);
		dex.clearType = Utils.tranInt(subStr[7], 0);
		dex.initClearType();
		dex.clearAdvice = subStr[8];
		dex.suggestion = Utils.tranInt(subStr[8], 0);
		if (subStr.length > 9) {
			dex.uninstalledClearType = Utils.tranInt(subStr[9], 1);
		}
		list = mRootPathEmbedRegularPkgMap3.get(key);

		if (null == list) {
			list = new ArrayList<RegRuleInfo>(1);
		}

		list.add(dex);
		mRootPathEmbedRegularPkgMap3.put(key, list);
	}

	// 根目录下具体子目录的配置
	private void onResolveSubPathReg(String key, String[] subStr) {
		List<TrashInfoDex> list;
		if (null == mSubPathRegularMap4) {
			mSubPathRegularMap4 = new HashMap<String, List<TrashInfoDex>>();
		}
		if (subStr.length < 7) {
			return;
		}

		TrashInfoDex dex = new TrashInfoDex();

		// Unlike type 2, only field 2 becomes the path; field 6 serves as both clearAdvice text
		// and numeric suggestion.
		dex.path = subStr[2];
		dex.desc = subStr[3];
		dex.type =  321;
		dex.dataType = Utils.tranInt(subStr[4], 0);
		dex.clearType = Utils.tranInt(subStr[5], 0);
		dex.initClearType();
		dex.clearAdvice = subStr[6];
		dex.suggestion = Utils.tranInt(subStr[6], 0);
		if (subStr.length > 7) {
			dex.uninstalledClearType = Utils.tranInt(subStr[7], 1);
		}
		list = mSubPathRegularMap4.get(key);

		if (null == list) {
			list = new ArrayList<TrashInfoDex>(1);
		}

		list.add(dex);
		mSubPathRegularMap4.put(key, list);
	}

	// 匹配目录下文件前缀或后缀的配置
	private void onResolvePreSubFix(String key, String[] subStr) {
		List<TrashInfoDex> list;
		if (null == mPreSubfixMap5) {
			mPreSubfixMap5 = new HashMap<String, List<TrashInfoDex>>();
		}
		if (subStr.length < 7) {
			return;
		}

		TrashInfoDex dex = new TrashInfoDex();

		// Same field layout as type 4, stored in its own map for prefix/suffix rules.
		dex.path = subStr[2];
		dex.desc = subStr[3];
		dex.type =  321;
		dex.dataType = Utils.tranInt(subStr[4], 0);
		dex.clearType = Utils.tranInt(subStr[5], 0);
		dex.initClearType();
		dex.clearAdvice = subStr[6];
		dex.suggestion = Utils.tranInt(subStr[6], 0);
		if (subStr.length > 7) {
			dex.uninstalledClearType = Utils.tranInt(subStr[7], 1);
		}
		list = mPreSubfixMap5.get(key);

		if (null == list) {
			list = new ArrayList<TrashInfoDex>(1);
		}

		list.add(dex);
		mPreSubfixMap5.put(key, list);
	}

	/**
	 * Field 4 has two forms: a plain sub path followed by fields 5–9, or a "[...]" list of
	 * "|"-separated sub rules each with at least six ","-separated fields (path, desc, dataType,
	 * clearType, advice/suggestion, uninstalledClearType). A line with only four fields passes the
	 * check but throws when field 4 is read, and parseRuleFile drops it.
	 */
	private boolean makeNewTrashInfoDexForRegRoot(String[] subStr) throws IllegalArgumentException {
		if (subStr.length < 4) {
			return false;
		}
		RegRuleInfo dex = new RegRuleInfo();
		dex.patternId = subStr[0];
		dex.path = subStr[1];
		dex.packageName = subStr[2];
		dex.pkgList = new ArrayList<String>(2);
		dex.pkgList.add(dex.packageName);
		dex.appName = subStr[3];
		dex.type =  321;
		// 不以]结尾时为单条规则，否则为[]包裹的子项列表
		if(!subStr[4].endsWith("]")){
			dex.subPath = subStr[4];
			dex.desc = subStr[5];
			dex.dataType = Utils.tranInt(subStr[6], 0);
			dex.clearType = Utils.tranInt(subStr[7], 0);
			dex.initClearType();
			dex.clearAdvice = subStr[8];
			dex.suggestion = Utils.tranInt(subStr[8], 0);
			dex.uninstalledClearType = Utils.tranInt(subStr[9], 1);
		}else{
			dex.hasMoreSubInfos = true;
			List<TrashInfoDex> list = new ArrayList<TrashInfoDex>();
			// Strips the first and last characters, taking the leading "[" to be present because
			// only the trailing "]" was tested.
			String rules = subStr[4].substring(1, subStr[4].length() - 1);
			String[] subRules = rules.split("\\|");
			if(null == subRules || subRules.length == 0){
				// This exception and the one below are caught in parseRuleFile, so one bad sub
				// rule drops the whole line.
				throw new IllegalArgumentException("invalid reg rule!! please check o_c_adp");
			}
			for(String subRule: subRules){
				String[] subRuleAry = subRule.split(",");
				if(null == subRuleAry || subRuleAry.length < 6){
					throw new IllegalArgumentException("invalid reg rule!! please check o_c_adp");
				}else{
					TrashInfoDex subRuleDex = new RegRuleInfo();
					subRuleDex.path = subRuleAry[0];
					subRuleDex.desc = subRuleAry[1];
					subRuleDex.dataType = Utils.tranInt(subRuleAry[2], 0);
					subRuleDex.clearType = Utils.tranInt(subRuleAry[3], 0);
					subRuleDex.initClearType();
					subRuleDex.clearAdvice = subRuleAry[4];
					subRuleDex.suggestion = Utils.tranInt(subRuleAry[4], 0);
					subRuleDex.uninstalledClearType = Utils.tranInt(subRuleAry[5], 1);
					list.add(subRuleDex);
				}
			}
			// With no sub rules collected, subList is left unset even though hasMoreSubInfos is
			// true.
			if(!list.isEmpty()){
				dex.subList = list;
			}
		}

		pushRootRegPath(dex.path, dex);
		return true;
	}

	/**
	 * Appends to the list for the key, creating the map and list on first use, so rules for the
	 * same root accumulate.
	 */
	private void pushRootRegPath(String key, RegRuleInfo dex){
		List<RegRuleInfo> list;
		if (null == mRootPathEmbedRegularPkgMap3) {
			mRootPathEmbedRegularPkgMap3 = new HashMap<String, List<RegRuleInfo>>();
		}
		list = mRootPathEmbedRegularPkgMap3.get(key);
		if (null == list) {
			list = new ArrayList<RegRuleInfo>(1);
		}
		list.add(dex);
		mRootPathEmbedRegularPkgMap3.put(key, list);

	}

	public void addDatePathMap(String key, String val) {
		String[] dateGroup = val.split(",");
		if (null == dateGroup || dateGroup.length == 0) {
			return;
		}
		List<DatePathFolder> list = new ArrayList<DatePathFolder>();
		for (String date : dateGroup) {
			String[] dateBuf = date.split("\\|");
			if (dateBuf.length != 2) {
				return;
			}
			DatePathFolder dex = new DatePathFolder();
			if(dateBuf[0].startsWith("*")){
				dex.mDateNum = ScanTaskUtil.tranInt(dateBuf[1], 0);
				ScanStarPath.getInstance().addDateFolder(dateBuf[0].substring(2), dex.mDateNum);
				dex.mName = dateBuf[0];
				list.add(dex);
			}else{
				dex.mName = key + File.separator + dateBuf[0];
				dex.mDateNum = ScanTaskUtil.tranInt(dateBuf[1], 0);
				list.add(dex);
			}
		}
		if (list.size() > 0) {
			// put replaces any list already stored for this key, so a later type 9 line with the
			// same key overrides an earlier one.
			mDatePathMap.put(key, list);
		}
	}
}
