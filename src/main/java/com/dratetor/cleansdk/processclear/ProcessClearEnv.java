/*
 * Holds the shared constants of the process-clearing SDK: item types, display and kill flags, keys
 * for item extras, whitelist file names and types, user choices, process states, result codes,
 * option keys and values, and clear types. ProcessClearHelper passes PROCESS_CLEAR_TYPE_NORMAL to
 * the cleaner and compares item flags with FLAG_USER_WHITE and FLAG_SUPER_WHITE. It also compares
 * clear types with CLEAR_TYPE_KEEP and reads EX_KILL_FLAG and USER_SELECT_DONT_KILL.
 */
package com.dratetor.cleansdk.processclear;

public class ProcessClearEnv {
	//要清理应用的基本信息
	/** 清理数据类型， */
	/** 普通进程（桌面+第三方） */
	public static final int TYPE_NORMAL = 100;
	/** 系统核心进程其实已经被杀 */
	public static final int TYPE_SYSTEM_CORE_HAS_KILL_PROC = 101;
	/** 普通进程其实已经被杀 */
	public static final int TYPE_NORMAL_HAS_KILL_PROC = 102;
	/** 已登录账号对应的应用进程(默认禁杀) */
	public static final int TYPE_LOGIN_ACCOUNT = 103;
	/** 未登录的账号对应的应用进程 */
	public static final int TYPE_NOT_LOGIN_ACCOUNT = 104;

	/** 应用的默认杀死标志显示， 用户没干预，使用这个值（统计和应用自身互斥） */
	/** 默认 */
	public static final int FLAG_NONE = 0;
	/** 隐藏 例如：系统的一些带UI的进程 */
	public static final int FLAG_HIDE = 1;
	/** 建议不杀，杀了可能导致后台没法服务，定时器唤醒不了等， 在白名单 */
	public static final int FLAG_DONT_KILL = 2;
	/** 建议别杀，不杀不会导致后台异常，重启手机也就恢复了，没退出无后台功能/升级, 定时器等等 */
	public static final int FLAG_NOT_RECOMMENDED_TO_KILL = 3;
	/** 灰名单（logo为 红色）， 显示在前列 */
	public static final int FLAG_GREYLIST = 4;
	/** 用户设置的黑名单、白名单 */
	public static final int FLAG_USER_BLACK = 5;
	/**
	 * Shares the comment above with FLAG_USER_BLACK; the helper's scan callback drops
	 * CLEAR_TYPE_KEEP items carrying this flag or FLAG_SUPER_WHITE, so they never get a row.
	 */
	public static final int FLAG_USER_WHITE = 6;
	/** 超级白名单 , 不显示 */
	public static final int FLAG_SUPER_WHITE = 7;
	
	/**
	 * Flag values 0 to 11 are all distinct, so an item's flag matches exactly one constant;
	 * tranToTrashInfo copies the flag into TrashInfo.dataType.
	 */
	public static final int FLAG_NOT_RECOMMENDED_TO_KILL_WITH_PROCESS_TO_KILL = 8;
	public static final int FLAG_SYSTEM_KERNAL_KILL_WITH_PROCESS_TO_KILL = 9;	// 系统内核杀后台
	
	public static final int FLAG_ACCOUNT_NOT_LOGIN = 10;
	public static final int FLAG_ACCOUNT_LONGIN_NOT_KILL = 11;

	//杀死标志（全局）
	/** 某些提示重启手机后生效，所以SDK内部处理这些才有用（桌面进程 etc.）*/
	public static final int KILL_FLAG_RESTART = 1;
	/** setExtra的(key, value)
	 * 白名单拦截的应用，备注，用于UI层显示选中与否
	 */
	public static final String EX_KILL_FLAG = "killFlag";
	/**
	 * Further keys for an item's extras bundle; of these keys ProcessClearHelper reads only
	 * EX_KILL_FLAG, and copies it to the TrashInfo bundle when it is non-zero.
	 */
	public static final String EX_REMARKS = "remarks";
	public static final String EX_MAJOR_DESC = "majorDesc";
	public static final String EX_MINOR_DESC = "minorDesc";
	public static final String EX_IMPORTANCE = "importance";//重要程度
	
	/** 手机白名单前期缓存 */
	public static final String WHITELIST_FILE_BUILT_IN = "o_c_spf.dat";
	/** 手机白名单后期缓存,动态生成  */
	public static final String WHITELIST_FILE_USER_SET = "o_c_spu_ex.dat";
	
// 白名单用户操作结果
	/* 用户选择 未操作 */
	public static final int USER_SELECT_NONE = -1;
	/* 用户选择 不杀*/
	public static final int USER_SELECT_DONT_KILL = 0;
	/* 用户选择 查杀*/
	public static final int USER_SELECT_KILL = 1;
	
/*系统进程的白名单类型*/ 
	/* 系统进程， 仅显示，不允许杀死 */
	public static final int WHITELIST_SYSTEM_SUPER = 1;
	/* 系统进程, 普通禁杀白名单项 */
	public static final int WHITELIST_SYSTEM_NORMAL = 0;
	/* 系统进程，仅隐藏显示 */
	public static final int WHITELIST_SYSTEM_SUPER_HIDE = 2;
	
// 运行进程状态
	/* 启动 */
	public static final int STATUS_RUNNING = 0x01;
	/* 退出 */
	public static final int STATUS_KILLING = 0x02;
	
	/* 成功 */
	public static final int RESULT_OK = 0;
	/* 取消 */
	public static final int RESULT_CANCEL = 1;
	/* 失败 */
	public static final int RESULT_FAIL = -1;

	/*
	 * 运行进程杀死方式
	 */
	public static final String OPTION_KILL_PROCESS_BY_FLAG = "kill_process_by_flag";
	/**
	 * These keys and the two values fit the String key and value of IProcessCleaner.setOption;
	 * ProcessClearHelper sets none of them.
	 */
	public static final String OPTION_KILL_PROCESS_ON_COOLPAD = "kill_process_on_coolpad";
	public static final String OPTION_KILL_PROCESS_WITH_ACC = "kill_process_with_acc";
	public static final String OPTION_ON = "on";
	public static final String OPTION_OFF = "off";
	
	/**
	 * Values of AppPackageInfo.getClearType(); the scan callback treats CLEAR_TYPE_KEEP specially,
	 * and tranToTrashInfo copies the value into TrashInfo.clearType.
	 */
	public static final int CLEAR_TYPE_ONEKEY = 1;
	public static final int CLEAR_TYPE_KEEP = 2;
	public static final int CLEAR_TYPE_CORE = 3;
	
	/**
	 * ProcessClearHelper passes PROCESS_CLEAR_TYPE_NORMAL as the type for scan, clearByPid and
	 * clearByPkg; the value 6 of FLOAT_WINDOWN_ONEKEY is the sum of the NORMAL and LOCK_SCREEN
	 * values.
	 */
	public static final int PROCESS_CLEAR_TYPE_NORMAL = 2;
	public static final int PROCESS_CLEAR_TYPE_LOCK_SCREEN = 4;
	public static final int PROCESS_CLEAR_TYPE_SPEED = 8;
	public static final int PROCESS_CLEAR_TYPE_FLOAT_WINDOWN_ONEKEY = 6;
}
