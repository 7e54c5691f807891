/*
 * Callbacks for a scan run: start, progress with the current path, end of each subtask, each found
 * item, and a final result code.
 */
package com.dratetor.cleancore.trashclear;

public interface ICallbackTrashScanDex
{
	public abstract void onStart();

	public abstract void onProgress(int progress, int total, String path);

	public abstract void onSingleTaskEnd(int progress);

	public abstract void onFoundItem(TrashInfoDex info);

	/** 扫描结束的回调 */
	public abstract void onFinished(int result);
}
