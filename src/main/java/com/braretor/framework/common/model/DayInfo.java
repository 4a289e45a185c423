/*
 * Mutable holder for one day entry: two strings and three Boolean flags, all set at once by the
 * constructor and read or replaced one at a time through plain accessors.
 */
package com.braretor.framework.common.model;

/**
 * 自定义一个箱子 装日期
 */
public class DayInfo {

	private String day;
	private String date;
	/**
	 * The three flags are Boolean wrappers, so each may hold null if a caller passes one, and
	 * unboxing such a getter's result throws.
	 */
	private Boolean header;      // 星期几
	private Boolean currentMonth; //是否是当前月
	private Boolean signed;// 是否被签到过

	public DayInfo(String day, String date, Boolean header, Boolean currentMonth, Boolean signed) {
		super();
		this.day = day;
		this.date = date;
		this.header = header;
		this.currentMonth = currentMonth;
		this.signed = signed;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Boolean getHeader() {
		return header;
	}

	public void setHeader(Boolean header) {
		this.header = header;
	}

	public Boolean getCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(Boolean currentMonth) {
		this.currentMonth = currentMonth;
	}

	public Boolean getSigned() {
		return signed;
	}

	public void setSigned(Boolean signed) {
		this.signed = signed;
	}
}
