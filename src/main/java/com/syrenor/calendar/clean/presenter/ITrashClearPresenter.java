/*
 * Lists the operations a presenter offers for scanning, selecting, whitelisting and clearing
 * trash, including a check for an empty scan result. The methods are declarations only.
 */
package com.syrenor.calendar.clean.presenter;

import com.dratetor.cleansdk.trashclear.TrashCategory;
import com.dratetor.cleansdk.trashclear.TrashInfo;

import java.util.List;

public interface ITrashClearPresenter {

	public abstract void reloadList();

	public abstract void clear();

	public abstract void cancelScan();

	public abstract void forceScan();

	/**
	 * 垃圾清理结束
	 * */
	public abstract void showClearFinish();

	public abstract List<TrashCategory> getCategoryList();

	public abstract void addWhiteList(TrashInfo ti);

	public abstract void onItemChecked(TrashInfo ti);

	public abstract void showSensitiveToast(String info);

	/**
	 * Receives the items to delete together with their total size and count, both computed by the
	 * caller.
	 */
	public abstract void doRealClear(List<TrashInfo> list,long clearSize,int count);
	
    /** 数据刷新*/
    void refreshList();
	
	/**
	 * Toggles selection for the whole category passed in.
	 */
	public void onCategorySelectAll(TrashCategory tc);
	
	
	public void onCheckedClick();
	
	public void destroy();
	
	/**判断扫描出来的垃圾数据是否是空*/
	public boolean isTrashClearEmpty();
}
