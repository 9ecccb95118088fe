package com.dradetor.mobile.library.data;

/**
 * One row of the weekly timetable: a room with its three sessions' doctors, or a marker row
 * (1000 + weekday for a day's header, 9999 for its title row).
 */
public class DailyClinicItem {
	private int roomNo;
	private String clinicName;
	private String dayTime1DocName;
	private String dayTime2DocName;
	private String dayTime3DocName;

	public int getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public String getClinicName() {
		return clinicName;
	}

	public void setClinicName(String clinicName) {
		this.clinicName = clinicName;
	}

	public String getDayTime1DocName() {
		return dayTime1DocName;
	}

	public void setDayTime1DocName(String dayTime1DocName) {
		this.dayTime1DocName = dayTime1DocName;
	}

	public String getDayTime2DocName() {
		return dayTime2DocName;
	}

	public void setDayTime2DocName(String dayTime2DocName) {
		this.dayTime2DocName = dayTime2DocName;
	}

	public String getDayTime3DocName() {
		return dayTime3DocName;
	}

	public void setDayTime3DocName(String dayTime3DocName) {
		this.dayTime3DocName = dayTime3DocName;
	}
}
