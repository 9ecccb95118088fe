package com.dradetor.mobile.library.data;

/**
 * Fixed names shared by the pages.
 */
public class CommandPool {
	/** Indexed by Calendar.DAY_OF_WEEK, Sunday 1 … Saturday 7. */
	public static final String[] weekday = {"", "(日)", "(一)", "(二)", "(三)", "(四)", "(五)", "(六)"};

	/** The sessions of a day, in the clinic table's order. */
	public static final String[] timeList = {"上午", "下午", "晚上"};

	/** The departments of the clinic table, numbered from 0. */
	public static final String[] DeptList = {"成人科", "小兒科", "過敏科"};
}
