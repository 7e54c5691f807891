/*
 * Holds one running app's scan result and derives its clear category and default selection from
 * flag, type and userSelection. getClearType maps the flag to a category, and shouldSelect
 * combines that category with the type and any user choice. initSelected stores the outcome as 1
 * or 0. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them, and ProcessClearUtils.cloneAppPackageInfo relies on that round trip for its deep copy.
 */
package com.dratetor.cleansdk.processclear;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个正在运行的应用（包）的扫描结果，内存单位为KB
 */
public class AppPackageInfo implements Parcelable {
	public String packageName;
	public int importance;
	public int[] pids;
	public int uid;
	public int usedMemory;
	public int clearMemory;
	public int[] clearablePids;
	/** ProcessClearEnv.FLAG_* */
	public int flag = ProcessClearEnv.FLAG_NONE;
	/** ProcessClearEnv.TYPE_* */
	public int type = ProcessClearEnv.TYPE_NORMAL;
	/** ProcessClearEnv.USER_SELECT_* */
	public int userSelection = ProcessClearEnv.USER_SELECT_NONE;
	/** ProcessClearEnv.STATUS_* */
	public int status = ProcessClearEnv.STATUS_RUNNING;
	/**
	 * Written only by initSelected and the Parcel constructor, so it goes stale when flag, type or
	 * userSelection change; call initSelected again after changing them.
	 */
	public int isDefaultChoosen;
	public Bundle bundle = new Bundle();

	public AppPackageInfo() {
	}

	/**
	 * 由标志、类型和用户选择计算"预选中"状态
	 */
	public void initSelected() {
		isDefaultChoosen = shouldSelect() ? 1 : 0;
	}

	/**
	 * 用户选择优先；否则只有一键清理类的非系统、非已登录帐号应用建议清理
	 */
	public boolean shouldSelect() {
		// An explicit choice wins over everything else: USER_SELECT_KILL returns true even for a
		// system-core type, and any other non-NONE choice returns false.
		if (userSelection != ProcessClearEnv.USER_SELECT_NONE) {
			return userSelection == ProcessClearEnv.USER_SELECT_KILL;
		}
		// Example: FLAG_GREYLIST with TYPE_NORMAL maps to ONEKEY and is selected, while the same
		// flag with TYPE_LOGIN_ACCOUNT is not.
		return getClearType() == ProcessClearEnv.CLEAR_TYPE_ONEKEY
				&& type != ProcessClearEnv.TYPE_SYSTEM_CORE_HAS_KILL_PROC
				&& type != ProcessClearEnv.TYPE_LOGIN_ACCOUNT;
	}

	/**
	 * 标志对应的清理类别：一键清理、保留、核心
	 */
	public int getClearType() {
		switch (flag) {
			case ProcessClearEnv.FLAG_NONE:
			case ProcessClearEnv.FLAG_GREYLIST:
			case ProcessClearEnv.FLAG_ACCOUNT_NOT_LOGIN:
				return ProcessClearEnv.CLEAR_TYPE_ONEKEY;
			case ProcessClearEnv.FLAG_HIDE:
			case ProcessClearEnv.FLAG_SYSTEM_KERNAL_KILL_WITH_PROCESS_TO_KILL:
				return ProcessClearEnv.CLEAR_TYPE_CORE;
			// Any unlisted flag value lands here, so such an app is preselected only when the user
			// asked to kill it.
			default:
				return ProcessClearEnv.CLEAR_TYPE_KEEP;
		}
	}

	protected AppPackageInfo(Parcel in) {
		packageName = in.readString();
		importance = in.readInt();
		pids = in.createIntArray();
		uid = in.readInt();
		usedMemory = in.readInt();
		clearMemory = in.readInt();
		clearablePids = in.createIntArray();
		flag = in.readInt();
		type = in.readInt();
		userSelection = in.readInt();
		status = in.readInt();
		isDefaultChoosen = in.readInt();
		// The class's own loader lets parcelables stored in the bundle be resolved on read.
		bundle = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(importance);
		dest.writeIntArray(pids);
		dest.writeInt(uid);
		dest.writeInt(usedMemory);
		dest.writeInt(clearMemory);
		dest.writeIntArray(clearablePids);
		dest.writeInt(flag);
		dest.writeInt(type);
		dest.writeInt(userSelection);
		dest.writeInt(status);
		dest.writeInt(isDefaultChoosen);
		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppPackageInfo> CREATOR = new Creator<AppPackageInfo>() {
		@Override
		public AppPackageInfo createFromParcel(Parcel in) {
			return new AppPackageInfo(in);
		}

		@Override
		public AppPackageInfo[] newArray(int size) {
			return new AppPackageInfo[size];
		}
	};
}
