package com.dradetor.mobile.library.common;

import com.dradetor.mobile.library.data.CommandPool;

import java.util.Calendar;

public class AboutTimeClass {
	/**
	 * Today as "2024/5/9(四)". It goes into a comma-separated record, so it holds no comma.
	 */
	public static String getDateAndWeekOfDay() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/"
				+ now.get(Calendar.DAY_OF_MONTH) + CommandPool.weekday[now.get(Calendar.DAY_OF_WEEK)];
	}

	/** Monday 1 … Sunday 7, the numbering of the clinic table. */
	public static int getNowWeekDay() {
		int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		return weekDay == 0 ? 7 : weekDay;
	}

	/** True in an odd week of the year, when a doctor name "A#B" means A. */
	public Boolean isSingleWeek(Calendar date) {
		return date.get(Calendar.WEEK_OF_YEAR) % 2 == 1;
	}
}
