/*
 * Plain holder for one cancelled-order row: time, task, reason, type, voice and phone strings,
 * each stored as given and null until set.
 */
package com.evritec.kuai.serve.util;

public class OrderCancelUtil {
	private String time;
	private String task;
	private String reason;
	private String type;
	private String voice;
	private String phone;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
