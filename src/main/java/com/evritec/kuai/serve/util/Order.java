/*
 * Plain holder for an order summary's times, works, status and types strings, each read and
 * written unchanged and null until set.
 */
package com.evritec.kuai.serve.util;

public class Order {
	private String times;
	private String works;
	private String status;
	private String types;

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getWorks() {
		return works;
	}

	public void setWorks(String works) {
		this.works = works;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}
}
