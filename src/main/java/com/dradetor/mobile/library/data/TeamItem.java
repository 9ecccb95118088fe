/*
 * Holds one doctor's profile as strings and three boolean fields, each set one at a time with no
 * checks. Only some fields have getters.
 */
package com.dradetor.mobile.library.data;

/**
 * One doctor of the medical team, from the memo file's team list.
 */
public class TeamItem {
	private String docName;
	private String docID;
	private String pictureID;
	private String title;
	private String deptName;
	private String experience;
	private String speciality;
	private boolean p1;
	private boolean p2;
	/**
	 * Boolean fields stay false until they are set.
	 */
	private boolean haveTitle;

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public void setPictureID(String pictureID) {
		this.pictureID = pictureID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	/** The memo image's file name. */
	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public void setP1(boolean p1) {
		this.p1 = p1;
	}

	public void setP2(boolean p2) {
		this.p2 = p2;
	}

	public void setHaveTitle(boolean haveTitle) {
		this.haveTitle = haveTitle;
	}
}
