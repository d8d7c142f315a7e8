/*
 * Holds the key for one catalog query result: a timestamp, an ordered list of secondary dimension
 * values, calendar fields from year down to minute, and a shift name. The copy constructor,
 * equals, hashCode and compareTo decide identity from the dimension list, the time and, where
 * times match, the shift. The year-to-minute fields and the quarter are carried along but never
 * affect equality or ordering.
 */
package com.sap.xmii.pic.client.objects;

import java.sql.Timestamp;
import java.util.ArrayList;

public class CatelogQueryKeyHolder implements Comparable {
	private Timestamp time;
	private ArrayList<String> secondaryDimensionList = new ArrayList<String>();
	private int year;
	private String quarter;
	private int month;
	private int week;
	private int day;
	private int hour;
	private int minute;
	private String shift;

	public CatelogQueryKeyHolder() {
	}

	/**
	 * Copies into a new dimension list so that changes to the copy's list do not reach the source.
	 * Every other field is assigned directly.
	 */
	public CatelogQueryKeyHolder(CatelogQueryKeyHolder ref) {
		this.time = ref.getTime();
		if (ref.getSecondaryDimensionList() != null) {
			this.secondaryDimensionList = new ArrayList<String>(ref.getSecondaryDimensionList());
		} else {
			this.secondaryDimensionList = new ArrayList<String>();
		}
		this.year = ref.getYear();
		this.quarter = ref.getQuarter();
		this.month = ref.getMonth();
		this.week = ref.getWeek();
		this.day = ref.getDay();
		this.hour = ref.getHour();
		this.minute = ref.getMinute();
		this.shift = ref.getShift();
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getQuarter() {
		// A null quarter is reported as an empty string, so callers never get null here.
		return (null == this.quarter) ? "" : this.quarter;
	}

	public void setQuarter(String quarter) {
		this.quarter = quarter;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public Timestamp getTime() {
		return time;
	}

	public String getShift() {
		return shift;
	}

	public void setShift (String shift) {
		this.shift = shift;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}

	public ArrayList<String> getSecondaryDimensionList() {
		return secondaryDimensionList;
	}

	public void setSecondaryDimensionList(ArrayList<String> secondaryDimensionList) {
		// Stores the given list itself rather than a copy, so later changes by the caller show
		// through this key.
		this.secondaryDimensionList = secondaryDimensionList;
	}

	/**
	 * Hashes the dimension list by joining its elements with trailing commas, so ["A","B"] gives
	 * "secondaryDimensionList[A,B,]", and a null list adds 0. Shift is left out, which stays
	 * consistent with equals because equal keys always share the same list and time.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		StringBuffer sb = new StringBuffer();
		sb.append("secondaryDimensionList[");
		if (null != this.secondaryDimensionList) {
			for (String s : this.secondaryDimensionList) {
				sb.append(s).append(",");
			}
		}
		sb.append("]");
		result = prime * result + ((secondaryDimensionList == null) ? 0 : sb.toString().hashCode());
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CatelogQueryKeyHolder other = (CatelogQueryKeyHolder) obj;
		// Lists match only when both are null or both hold equal elements in the same order.
		if (null == this.secondaryDimensionList) {
			if (null != other.secondaryDimensionList) {
				return false;
			}
		} else if (other.secondaryDimensionList == null) {
			return false;
		} else if (this.secondaryDimensionList.size() != other.secondaryDimensionList.size()) {
			return false;
		} else {
			for (int i = 0; i < this.secondaryDimensionList.size(); i++) {
				if (!this.secondaryDimensionList.get(i).equals(other.secondaryDimensionList.get(i))) {
					return false;
				}
			}
		}
		if (time == null) {
			if (other.time != null) {
				return false;
			}
		} else if (!time.equals(other.time)) {
			return false;
		} else {
			// shift is included
			if (null != this.shift) {
				if (!this.shift.equals(other.getShift())) {
					return false;
				}
			} else {
				if (null != other.getShift()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CatelogQueryKeyHolder [secondaryDimensionList=");
		// Elements are appended with no separator between them.
		for (String s : this.secondaryDimensionList) {
			sb.append(s);
		}
		sb.append(", time=" + time + "]");
		return sb.toString();
	}

	@Override
	public int compareTo(Object o) {
		CatelogQueryKeyHolder newObj = (CatelogQueryKeyHolder) o;
		if (this.time.compareTo(newObj.getTime()) == -1) {
			return -1;
		} else if (this.time.compareTo(newObj.getTime()) == 1) {
			return 1;
		} else {
			// included shift: compare to
			if (null == this.shift && null != newObj.getShift()) {
				return 1;
			} else if (null != this.shift && null == newObj.getShift()) {
				return -1;
			} else if (null != this.shift && this.shift.compareTo(newObj.getShift()) != 0) {
				return this.shift.compareTo(newObj.getShift());
			}
			// compare secondary list
			ArrayList<String> oList = this.getSecondaryDimensionList();
			ArrayList<String> nList = newObj.getSecondaryDimensionList();
			if (null == oList && null == nList) {
				return 0;
			} else if (null == oList && null != nList) {
				return -1;
			} else if (null != oList && null == nList) {
				return 1;
			} else if (oList.size() > nList.size()) {
				return 1;
			} else if (oList.size() < nList.size()) {
				return -1;
			} else {
				for (int i = 0; i < oList.size(); i++) {
					String oS = oList.get(i);
					String nS = nList.get(i);
					int result = oS.compareTo(nS);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}
		}
	}

}
