/*
 * Callbacks for a clean-up run: start, per-item progress with the item, and a final count.
 */
package com.dratetor.cleancore.trashclear;

public interface ICallbackTrashClearDex
{
	public abstract void onStart();

	// index是当前所在的垃圾项顺序；total是需要清理的项数
	public abstract void onProgress(int index, int total, TrashInfoDex info);

	public abstract void onFinished(int nSelCount);
}
