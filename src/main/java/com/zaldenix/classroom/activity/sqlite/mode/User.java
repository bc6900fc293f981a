/*
 * Bean for one user row, with private fields behind plain getters and setters; isVip is an int,
 * and createDate and deadline are kept as strings with no parsing or checks.
 */
package com.zaldenix.classroom.activity.sqlite.mode;

/**
 * 用户信息（user表）
 */
public class User {
	private String userId;
	private int isVip;
	private String createDate;
	private String deadline;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
}
