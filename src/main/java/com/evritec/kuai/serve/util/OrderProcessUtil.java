/*
 * Holder for one in-progress order: trade, amounts, type, task, contact and address, times,
 * payment flags, ids and coordinates. Each is a String kept as given and null until set.
 */
package com.evritec.kuai.serve.util;

public class OrderProcessUtil {
	private String trade;
	private String money;
	private String orderType;
	private String voice;
	private String task;
	private String phone;
	private String address;
	private String remark;
	private String addTime;
	private String grabTime;
	private String payType;
	private String online;
	private String first;
	private String taskMoney;
	private String otherMoney;
	private String sale;
	private String orderId;
	private String userId;
	/**
	 * Latitude and longitude are text, so parse them before building a map position, as WatchMap
	 * does.
	 */
	private String lat;
	private String lng;

	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getGrabTime() {
		return grabTime;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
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

	public String getTaskMoney() {
		return taskMoney;
	}

	public void setTaskMoney(String taskMoney) {
		this.taskMoney = taskMoney;
	}

	public void setOtherMoney(String otherMoney) {
		this.otherMoney = otherMoney;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
