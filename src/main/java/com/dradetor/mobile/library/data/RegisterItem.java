/*
 * A data holder for one status line with two derived values: the room number, parsed from the room
 * name, and the session name, looked up from the time index.
 */
package com.dradetor.mobile.library.data;

/**
 * One doctor's line of the register status: the current number and its status.
 */
public class RegisterItem {
	private int no;
	private int status;
	private String room;
	private int time;
	private String doctor;
	private String doctorIDString;
	private String title;
	private String deptName;
	private int deptID;
	private int titleID;

	/** The room's number from the digits of its name, 0 when it has none. */
	public int getRoomID() {
		// Only digits are kept, so "Room 3A" gives 3 and "1-2" gives 12. A null room counts as
		// empty. A run of digits beyond the int range throws NumberFormatException.
		String digits = room == null ? "" : room.replaceAll("[^0-9]", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	/** The session's name: time 1 … 3. */
	public String getTimeString() {
		// time must be 1 to 3, so 1 gives 上午 and 3 gives 晚上. The default 0, or any value outside
		// that range, throws ArrayIndexOutOfBoundsException.
		return CommandPool.timeList[time - 1];
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getDoctor() {
		return doctor;
	}

	public void setDoctor(String doctor) {
		this.doctor = doctor;
	}

	public String getDoctorIDString() {
		return doctorIDString;
	}

	public void setDoctorIDString(String doctorIDString) {
		this.doctorIDString = doctorIDString;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setDeptID(int deptID) {
		this.deptID = deptID;
	}

	public void setTitleID(int titleID) {
		this.titleID = titleID;
	}
}
