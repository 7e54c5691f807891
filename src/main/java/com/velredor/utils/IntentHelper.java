/*
 * Reads typed extras from an Intent so that a null intent, an empty key or an exception thrown by
 * the read never reaches the caller; in each of those cases the getter returns the default it was
 * given.
 */
package com.velredor.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class IntentHelper {

	/**
	 * hasExtra is checked first, so a missing key yields defaultValue, but a key that is present
	 * and maps to null still returns null.
	 */
	public static String getStringExtra(Intent intent,String key,String defaultValue){
		try {
			if(intent!=null&&!TextUtils.isEmpty(key)&&intent.hasExtra(key)){
				return intent.getStringExtra(key);

			}
		}catch (Exception e){
			return defaultValue;
		}
		return defaultValue;
	}


	/**
	 * No hasExtra check is needed because Intent.getBooleanExtra already returns the passed
	 * default for a missing key; getIntExtra and getLongExtra below rely on the same behaviour.
	 */
	public static boolean getBooleanExtra(Intent intent,String key,Boolean defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)){
				return intent.getBooleanExtra(key,defaultValue);

			}
		}catch (Exception e){
			return defaultValue;
		}
		return defaultValue;
	}


	/**
	 * Like getStringExtra, this returns defaultValue for a missing key and for any exception
	 * thrown while the extra is read.
	 */
	public static  <T extends Parcelable> T getParcelableExtra(Intent intent, String key,T defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)&&intent.hasExtra(key)){
				return (T)intent.getParcelableExtra(key);
			}
		}catch (Exception e){
		}
		return defaultValue;

	}

	public static  int getIntExtra(Intent intent, String key,int defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)){
				return intent.getIntExtra(key,defaultValue);
			}
		}catch (Exception e){
		}
		return defaultValue;

	}

	public static  long getLongExtra(Intent intent, String key,long defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)){
				return intent.getLongExtra(key,defaultValue);
			}
		}catch (Exception e){
		}
		return defaultValue;

	}

	public static Serializable getSerializableExtra(Intent intent, String key, Serializable defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)&&intent.hasExtra(key)){
				return intent.getSerializableExtra(key);
			}
		}catch (Exception e){
		}
		return defaultValue;

	}

	public static  Bundle getBundleExtra(Intent intent, String key, Bundle defaultValue){

		try {
			if(intent!=null&&!TextUtils.isEmpty(key)&&intent.hasExtra(key)){
				return intent.getBundleExtra(key);
			}
		}catch (Exception e){
		}
		return defaultValue;

	}


}
