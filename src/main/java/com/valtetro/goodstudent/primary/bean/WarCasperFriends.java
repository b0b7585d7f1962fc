/*
 * Holds one leaderboard row: a friend's mobile, image, nickname and username strings, plus an int
 * score and an int top, each with a setter.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 排行榜的一行（getfriend.json / gettop10.json）
 */
public class WarCasperFriends {
	/**
	 * Has a setter but no getter, so this value is stored but never read through this class.
	 */
	private String friendmobile;
	private String friendimg;
	private String friendnickname;
	private String friendusername;
	private int score;
	private int top;

	public void setFriendmobile(String friendmobile) {
		this.friendmobile = friendmobile;
	}

	public String getFriendimg() {
		return friendimg;
	}

	public void setFriendimg(String friendimg) {
		this.friendimg = friendimg;
	}

	public String getFriendnickname() {
		return friendnickname;
	}

	public void setFriendnickname(String friendnickname) {
		this.friendnickname = friendnickname;
	}

	public String getFriendusername() {
		return friendusername;
	}

	public void setFriendusername(String friendusername) {
		this.friendusername = friendusername;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
}
