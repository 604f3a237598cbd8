/*
 * Holder for one finished-order row: when and where, the task and phone, amounts, payment details
 * and the order id. All are strings stored unchanged and null until set, and no value is parsed.
 */
package com.evritec.kuai.serve.util;

public class OrderFinishUtil {
	private String time;
	private String address;
	private String task;
	private String phone;
	/**
	 * money, taskPrice and otherPrice are separate strings, and this class never adds them up.
	 */
	private String money;
	private String type;
	private String voice;
	private String remark;
	private String addTime;
	private String robTime;
	private String taskPrice;
	private String otherPrice;
	private String payType;
	private String sale;
	private String online;
	private String first;
	/**
	 * Its accessor names keep the underscore: getOrder_id and setOrder_id.
	 */
	private String order_id;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getRobTime() {
		return robTime;
	}

	public void setRobTime(String robTime) {
		this.robTime = robTime;
	}

	public String getTaskPrice() {
		return taskPrice;
	}

	public void setTaskPrice(String taskPrice) {
		this.taskPrice = taskPrice;
	}

	public String getOtherPrice() {
		return otherPrice;
	}

	public void setOtherPrice(String otherPrice) {
		this.otherPrice = otherPrice;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getSale() {
		return sale;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
}
