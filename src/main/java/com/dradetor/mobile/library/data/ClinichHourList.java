/*
 * A plain data holder: every field has a getter and a setter, and nothing is checked or derived,
 * so a value comes back exactly as it was set.
 */
package com.dradetor.mobile.library.data;

/**
 * One doctor's session in the weekly clinic table.
 */
public class ClinichHourList {
	private int deptNo;
	private int weekDay;
	private int dayTime;
	private int roomNO;
	private String docName;
	private String roomName;
	private String docID;

	public int getDeptNo() {
		return deptNo;
	}

	public void setDeptNo(int deptNo) {
		this.deptNo = deptNo;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public int getDayTime() {
		return dayTime;
	}

	public void setDayTime(int dayTime) {
		this.dayTime = dayTime;
	}

	public int getRoomNO() {
		return roomNO;
	}

	public void setRoomNO(int roomNO) {
		this.roomNO = roomNO;
	}

	/**
	 * SelectDoctorDialog passes this name through RemindDataSetup.getDocNameByWeekIndex before
	 * showing it, so the stored text may differ from what the user sees.
	 */
	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	@Override
	public String toString() {
		// Values are joined unformatted, for example "dept 1 weekday 3 time 2 room 5 R5 Name
		// (D01)", and an unset string prints as null.
		return "dept " + deptNo + " weekday " + weekDay + " time " + dayTime + " room " + roomNO
				+ " " + roomName + " " + docName + " (" + docID + ")";
	}
}
