package com.dratetor.cleansdk.processclear;

import android.content.Context;

import java.util.List;

/**
 * 进程清理器
 */
public interface IProcessCleaner {
	/**
	 * 初始化
	 * @param context 上下文
	 */
	void init(Context context);
	
	/**
	 * 内部销毁方法
	 */
	void destroy();
	
	/**
	 * 开始扫描
	 * @param type 类型
	 * @param callback 回调接口
	 */
	void scan(int type, ICallbackScan callback);

	/**
	 * 取消扫描
	 */
	void cancelScan();
	
	/**
	 * 同步扫描，扫描到的可以清理的进程列表
	 * @param type 类型
	 */
	List<AppPackageInfo> syncScan(int type);
	
	/**
	 * 根据包名集合清理
	 * @param pkgList 待清理的包名集合
	 * @param type 类型
	 * @param callback 回调 
	 */
	void clearByPkg(List<String> pkgList, int type, ICallbackClear callback);
	
	/**
	 * 根据进程ID清理
	 * @param pidList 待清理的进程ID的集合
	 * @param type 类型
	 * @param callback 回调
	 */
	void clearByPid(List<String> pidList, int type, ICallbackClear callback);
	
	/**
	 * 取消清理
	 */
	void cancelClear();
	
	/**
	 * 获取可清理的、已安装的APP应用列表
	 */
	List<String> getClearableInstalledAppList();
	
	/**
	 *常驻更新进程引擎配置
	 */
	void updateConfigure();
	
	/**
	 *参数设置
	 */
	void setOption(String key, String value);
}
