/*
 * Holds shared constants for the trash-clear screens: intent extra and broadcast keys, display
 * modes, and codes for where a clear was started from.
 */
package com.syrenor.calendar.clean.presenter;

public class TrashClearConstant {

	/**
	 * A compile-time false constant, so any code guarded by if (DEBUG) is dropped from the build.
	 */
	public static final boolean DEBUG = false;

	public static final String CLEAR_APPSPEED_PATH = "o_c_speed_p_new";
	public static final String BROADCAST_ACTION_DATA_UPDATE = "data_update";

	
	/**
	 * Extra keys for intents; the show-type extra pairs with SHOW_TYPE_CLEAN_ANIM (1) and
	 * SHOW_TYPE_SCAN_LIST (2).
	 */
	public static final String IntentExtra_KEY_SHOW_TYPE = "itextra_key_show_type";
	public static final String IntentExtra_KEY_FROM = "itextra_key_from";
	
	/**
	 * Keys inside a data-update broadcast; senders and receivers must use the same strings.
	 */
	public static final String BROADCAST_TYPE = "type";
	public static final String BROADCAST_COUNT = "count";		//扫描到的垃圾
	public static final String BROADCAST_CHECKED_SIZE = "checked_size";
	public static final String BROADCAST_CLEAR_SIZE = "clear_size";		//已清理的垃圾大小
	
	/**
	 * Values 1 and 2 only need to differ from each other; they overlap with the numbers in other
	 * groups here.
	 */
	public final static int SHOW_TYPE_CLEAN_ANIM = 1;
	public final static int SHOW_TYPE_SCAN_LIST = 2;
	
	public final static String TRASH_REMIND = "remind";	//垃圾提醒通知
	
	public final static int TRASH_REMIND_EXTRA_NOTIF = 1;
	public final static int TRASH_REMIND_EXTRA_FLOATWINDOW = 2;
	
	public static final String PHONE_CLEAR_SCAN_END = "phone_clear_scan_end";		//扫描动画结束

	public static final String CLEARFROM_FLOATWINDOW = "from_window";
	/**
	 * Source codes 2, 3 and 6 are distinct within the from-group; 6 is declared further down with
	 * FROM_SAFE_PHONE_CLEAR.
	 */
	public static final int FROM_MAIN_FAST_SCAN_DETAIL = 2;
	public static final int FROM_MAIN_PHONE_CLEAR= 3;
	
	//垃圾清理
	public static final int TRASH_CLEAR_ACTIVITY = 1;
	
	
	//安全清理activity
	public static final int Safe_Clear_Activity = 0;
	
	//安全清理影响到手机垃圾清理页面
	public static final int FROM_SAFE_PHONE_CLEAR= 6;

}
