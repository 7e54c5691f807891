/*
 * Turns an AppPackageInfo into the list's display flags and deep-copies it through a Parcel round
 * trip.
 */
package com.dratetor.cleansdk.processclear;

import android.os.Parcel;

public class ProcessClearUtils {

	/**
	 * 列表显示用的标志
	 */
	public static class ProcessUiItem {
		/** 应用项默认不显示（核心进程） */
		public boolean mDefaultHiden;
		/** 有可单独清理的进程 */
		public boolean mHasClearProc;
		/** 默认选中 */
		public boolean mDefaultChoosen;
	}

	public static ProcessUiItem getUiFlagsFromData(AppPackageInfo info) {
		ProcessUiItem item = new ProcessUiItem();
		item.mDefaultHiden = info.getClearType() == ProcessClearEnv.CLEAR_TYPE_CORE;
		// A null array and an empty array both mean there is no separately clearable process.
		item.mHasClearProc = info.clearablePids != null && info.clearablePids.length > 0;
		item.mDefaultChoosen = info.shouldSelect();
		return item;
	}

	/**
	 * 深拷贝（含bundle）
	 */
	public static AppPackageInfo cloneAppPackageInfo(AppPackageInfo info) {
		Parcel parcel = Parcel.obtain();
		try {
			info.writeToParcel(parcel, 0);
			// Rewinding is required; otherwise createFromParcel would start reading at the end of
			// the written data.
			parcel.setDataPosition(0);
			return AppPackageInfo.CREATOR.createFromParcel(parcel);
		} finally {
			// Recycling in finally returns the parcel to the pool even when writing or reading
			// throws.
			parcel.recycle();
		}
	}
}
