package com.dratetor.cleansdk.processclear;

/**
 * 清理的回调接口
 */
public interface ICallbackClear {
	/**
	 * 开始清理
	 */
	void onStart();
	
	/**
	 * 清理进度回调, 在销毁进程前回调
	 * @param progress 当前进度
	 * @param max 最大进度值
	 * @param pkgName 进程关联包名
	 * @param pid 进程ID
	 * @param procName 进程名称
	 */
	void onProgress(int progress, int max, String pkgName, int pid, String procName);

	/**
	 * 清理结束
	 * @param result 结果
	 */
	void onFinished(int result);
}
