/*
 * Accumulates visit statistics for one page. onResume starts a visit and onPause ends it, adding
 * one to the count and the elapsed time to the total. The getters return every value as a string.
 */
package com.valvozo.wentianji.support;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PageStatisticalInfo {

	// 页面信息
	private String pageCode; // 页面代码
	private String className; // 页面类名
	private long openTime; // 启动时间
	private long leaveTime; // 离开时间

	// 统计信息
	private long enterTime = 0; // 进入时间(第一次进入时间)
	private int times; // 打开次数
	private long totalTime; // 总共逗留时间

	public PageStatisticalInfo(String pageCode, String className) {
		this.pageCode = pageCode;
		this.className = className;
		times = 0;
		totalTime = 0;
	}

	public void onResume() {
		// enterTime keeps the first resume only; 0 means the page has never been resumed.
		if (enterTime == 0) {
			enterTime = System.currentTimeMillis();
		}
		openTime = System.currentTimeMillis();
	}

	public void onPause() {
		times++;
		leaveTime = System.currentTimeMillis();
		// For example, resuming at 10000 ms and pausing at 13500 ms adds 3500 ms and raises times
		// by one.
		totalTime += (leaveTime - openTime);
	}

	public String getPageCode() {
		return pageCode;
	}

	public String getClassName() {
		return className;
	}

	public String getEnterTime() {
		return getTimeStr(enterTime);
	}

	public String getLeaveTime() {
		return getTimeStr(leaveTime);
	}

	public String getTimes() {
		return times + "";
	}

	public String getTotalTime() {
		// Integer division truncates, so 3500 ms reports as "3".
		return (int) (totalTime / 1000) + "";
	}

	private String getTimeStr(long timeMillis) {
		// Formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(timeMillis));
	}
}
