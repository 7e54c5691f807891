/*
 * Tests whether the current time falls in a run of whole local days that starts at midnight of a
 * timestamp's day.
 */
package com.velredor.utils;

import android.text.format.Time;

/**
 * 日期相关助手类
 * 
 */
public class DateHelper {

	private static final String TAG = "DateHelper";

	/**
	 * 判断时间是否在{@code days}天内（闭区间）. 对于任何一天，只要包含该天的任意时刻，都算该天
	 * 例：2015/5/4 1:00与2015/5/4 23:00都算2015/5/4时刻，如果它们都在7天之内时间时间，则isNaturalDay返回true.
	 * 
	 * @param timestamp
	 *            UTC毫秒
	 * @param days
	 *            和现在时刻相比较的时间长度，为自然天为单位，比如当timestamp是今天某时刻，而days为1时，返回true.当timestamp是昨天某时刻，而days为1时，返回false;
	 * @return 若果时间在{@code days}天内返回true, 否则返回false
	 */
	public static boolean isNaturalDay(long timestamp, int days) {
		// Zero or negative days make an empty window, so the result is false.
		if (days <= 0) {
			return false;
		}

		Time time = new Time();
		time.set(timestamp);
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		long timestamp_zero = time.toMillis(false);

		long nowTimestamp = System.currentTimeMillis();
		// The window ends days*86400000 ms minus 1 after midnight, so with days 1 only today's
		// timestamps match.
		return (nowTimestamp >= timestamp_zero)
				&& (nowTimestamp <= (timestamp_zero + days * 24L * 60L * 60L
						* 1000L - 1));
	}

}
