package com.dradetor.mobile.library.adhelper.data;

/**
 * One ad of the banner: its image file, what a tap does (0 opens the site in toDo, 1 dials the
 * number in toDo), and how many seconds it shows first (0 when it is not the first ad).
 */
public class ADItem {
	private final String fileName;
	private final int clickType;
	private final String toDo;
	private final int firstShow;

	public ADItem(String fileName, int clickType, String toDo, int firstShow) {
		this.fileName = fileName;
		this.clickType = clickType;
		this.toDo = toDo;
		this.firstShow = firstShow;
	}

	public String getFileName() {
		return fileName;
	}

	public int getClickType() {
		return clickType;
	}

	public String getToDo() {
		return toDo;
	}

	public int getFirstShow() {
		return firstShow;
	}
}
