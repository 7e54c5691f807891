/*
 * Keeps translated descriptions for one language, keyed by description id and backed by a file in
 * the app's files directory. getInstance hands out a cached instance whose constructor loads that
 * file. getCloudQueryAsks builds request records from what is cached, updateItems merges the
 * matching answers and rewrites the file, and translate reads from the cache. File reads and
 * writes go through the shared sLocker, and the public instance methods synchronize on the
 * instance.
 */
package com.dratetor.cleancore.cacheclear.data;

import android.content.Context;

import com.dratetor.cleancore.cacheclear.data.CloudQueryData.LangTranslateAns;
import com.dratetor.cleancore.cacheclear.data.CloudQueryData.LangTranslateAsk;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedInputStream;
import com.dratetor.cleancore.cacheclear.utils.GPBC.CodedOutputStream;
import com.dratetor.cleancore.opti.utils.JavaProcessLockDex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TranslateData {
	
	public static final String TAG = "TranslateData";
	
	private static final boolean DEBUG = false;
	private static final String TRANSLATE_FN_PREFIX = "o_c_t_d.dat";
	
	private String lang;
	private Context mContext;
	/**
	 * Static, so loading and saving for every language go through this one lock.
	 */
	private static final JavaProcessLockDex sLocker = new JavaProcessLockDex("dex_translateData.locker");
	
	private TranslateData(Context context, String lang) {
		mContext = context;
		this.lang = lang;

		init();
	}

	/**
	 * Cache keyed by desc_id. A stored answer replaces any earlier one with the same id.
	 */
	private Map<Integer, LangTranslateAns> items = new HashMap<Integer, LangTranslateAns>();
	private static Map<String, TranslateData> sTranslateDatas = new HashMap<String, TranslateData>();
	
	/**
	 * Returns null for zh_CN, so callers must handle null. Only one instance is kept: after asking
	 * for "en" and then "fr", the map holds only "fr", and asking for "en" again builds a new
	 * instance and reloads its file.
	 */
	public synchronized static TranslateData getInstance(Context context, String lang) {
		if ("zh_CN".equalsIgnoreCase(lang)) {
			return null;
		}
		
		TranslateData ret = sTranslateDatas.get(lang);
		if (ret == null) {
			ret = new TranslateData(context, lang);
			sTranslateDatas.put(lang, ret);
		}
		
		if (ret != null && sTranslateDatas.size() > 1) {
			sTranslateDatas.clear();
			sTranslateDatas.put(lang, ret);
		}
		
		return ret;
	}
	
	synchronized public boolean isEmpty() {
		return items.size() == 0;
	}
	
	/**
	 * Maps each non-null, nonzero id to its cached description. Ids without a cached entry are
	 * left out, and a null or empty set gives an empty map.
	 */
	synchronized public Map<Integer, String> translate(Set<Integer> desc_id_list) {
		Map<Integer, String> ret = new HashMap<Integer, String>();
		
		if (desc_id_list == null || desc_id_list.size() == 0)
			return ret;
		
		for (Iterator<Integer> it = desc_id_list.iterator(); it.hasNext(); ) {
			Integer did = it.next();
			if (did == null || did == 0)
				continue;
			
			LangTranslateAns ans = getTranslate(did);
			
			if (ans != null) {
				ret.put(did, ans.desc);
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds one ask per non-null, nonzero id, numbering req_id from 1 in the set's iteration
	 * order; updateItems matches answers back by these numbers. A cached id sends its stored
	 * desc_id and timestamp, and an uncached one sends timestamp 0. If the set iterates 7, 0, 9
	 * with only 9 cached, the asks are (1, 7, 0) and (2, 9, stored timestamp).
	 */
	synchronized public List<LangTranslateAsk> getCloudQueryAsks(Set<Integer> desc_id_list) {
			List<LangTranslateAsk> ret = new ArrayList<LangTranslateAsk>();
			
			int req_id = 0;
			for (Iterator<Integer> it = desc_id_list.iterator(); it.hasNext(); ) {
				Integer did = it.next();
				if (did == null || did == 0)
					continue;
				
				LangTranslateAsk ask = new LangTranslateAsk();
				ask.req_id = ++req_id;
				LangTranslateAns ans = items.get(did);
				if (ans != null && ans.desc_id != null && ans.timestamp != null) {
					ask.desc_id = ans.desc_id;
					ask.timestamp = ans.timestamp;
				} else if (did != 0) {
					ask.desc_id = did;
					ask.timestamp = 0L;
				}
				
				ret.add(ask);
			}
			
			return ret;
	}
	
	/**
	 * Answers are matched to asks by req_id. An answer is stored only if its ask exists, the ask
	 * carries desc or both desc_id and timestamp, and the answer has desc_id, desc and timestamp.
	 * Answers with no req_id or an unmatched one are ignored. The file is rewritten once at the
	 * end, and only if some answer was stored.
	 */
	synchronized public void updateItems(List<LangTranslateAsk> asks, List<LangTranslateAns> respones) {
		if (asks == null || respones == null)
			return;
		
		Map<Integer, LangTranslateAsk> ask_map = new HashMap<Integer, LangTranslateAsk>(asks.size());
		for (Iterator<LangTranslateAsk> it = asks.iterator(); it.hasNext(); ) {
			LangTranslateAsk ask = it.next();
			ask_map.put(ask.req_id, ask);
		}
		
		boolean need_flush = false;
		
		for (int i = 0; i < respones.size(); ++i) {
			LangTranslateAns ans = respones.get(i);
			if (ans.req_id != null) {
				LangTranslateAsk ask = ask_map.get(ans.req_id);
				if (ask != null) {
					if (ask.desc != null) { // ask 查询 desc_id 和 timestamp
						if (ans.desc_id != null && ans.desc != null && ans.timestamp != null) {
							items.put(ans.desc_id, ans);
							need_flush = true;
						}
						
					} else if (ask.desc_id != null && ask.timestamp != null ) {
						if (ans.desc_id != null && ans.desc != null && ans.timestamp != null) {
							items.put(ans.desc_id, ans);
							need_flush = true;
						}
						
					}
				}
			}
		}
		
		if (need_flush) {
			flushItems();
		}
	}
	
	/**
	 * Runs from the constructor and loads this language's file under the lock, releasing it in
	 * finally. Any error is swallowed, leaving the cache with whatever was read.
	 */
	private void init() {
		File dir = mContext.getFilesDir();
		if (dir.isDirectory()) {
			File file = new File(dir, getTranslateFileName(lang));
			try {
				sLocker.timedLock(mContext, false, 60000);
				loadItems(file);
			} catch (Throwable e) {
			} finally {
				sLocker.unlock();
			}
		}
	}
	
	/**
	 * Rewrites the whole file from the in-memory map under the same lock. Errors are swallowed,
	 * and the in-memory cache keeps the new entries either way.
	 */
	private void flushItems() {
		File dir = mContext.getFilesDir();
		if (dir.isDirectory()) {
			File file = new File(dir, getTranslateFileName(lang));
			try {
				sLocker.timedLock(mContext, false, 60000);
				saveItems(file);
			} catch (Throwable e) {
			} finally {
				sLocker.unlock();
			}
		}
	}
	
	private LangTranslateAns getTranslate(Integer desc_id) {
		if (desc_id == null)
			return null;
				
		return items.get(desc_id);
	}

	/**
	 * The file holds records back to back, and reading continues until isAtEnd. An error partway
	 * through keeps the entries already read, and a missing file leaves the cache empty.
	 */
	private void loadItems(File file) {
		if (file.isFile()) {
			CodedInputStream cis = null;
			try {
				cis = new CodedInputStream(new FileInputStream(file));
				while (!cis.isAtEnd()) {
					LangTranslateAns item = new LangTranslateAns();
					cis.readStruct(item);
					items.put(item.desc_id, item);
				}
			} catch (Throwable t) {
			} finally {
				if (cis != null)
					cis.close();
			}
		}
	}

	/**
	 * FileOutputStream truncates the file, so afterwards it holds exactly the current map's
	 * entries, written in HashMap order with writeStructNoTag.
	 */
	private void saveItems(File file) {
		CodedOutputStream cos = null;
		try {
			cos = new CodedOutputStream(new FileOutputStream(file));
			for (Iterator<Entry<Integer, LangTranslateAns>> it = items.entrySet().iterator(); it.hasNext(); ) {
				Entry<Integer, LangTranslateAns> entry = it.next();
				cos.writeStructNoTag(entry.getValue());
			}
			cos.flush();
		} catch (Throwable t) {
		} finally {
			if (cos != null) {
				cos.close();
			}
		}
	}
	
	/**
	 * For example, lang "en" gives "o_c_t_d.dat.en".
	 */
	private String getTranslateFileName(String lang) {
		return TRANSLATE_FN_PREFIX + "." + lang;
	}
}
