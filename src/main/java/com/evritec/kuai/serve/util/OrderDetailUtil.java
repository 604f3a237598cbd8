/*
 * Holder for a full order record filled field by field: the task and its place, times, type,
 * prices, goods, and the user and shop contacts. Every value is a String stored as given, so
 * amounts, counts and coordinates are neither parsed nor checked, and each stays null until set.
 */
package com.evritec.kuai.serve.util;

public class OrderDetailUtil {
	private String name;
	private String image;
	private String jobId;
	private String phone;
	/**
	 * Coordinates are kept as text, so a caller needing numbers must parse them, as WatchMap does
	 * with its extras.
	 */
	private String lat;
	private String lng;
	private String task;
	private String address;
	private String remark;
	private String addTime;
	private String robTime;
	private String upTime;
	private String orderType;
	private String payType;
	/**
	 * Prices are strings, so any arithmetic on them needs parsing by the caller.
	 */
	private String taskPrice;
	private String buyPrice;
	private String voice;
	private String sale;
	private String status;
	private String goodId;
	/**
	 * The user's contact fields are kept apart from the shop fields below, so one record carries
	 * both.
	 */
	private String userPhone;
	private String userAdd;
	private String totalPrice;
	private String userName;
	private String goodNum;
	private String shopname;
	private String shopadd;
	private String shopphone;

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setTask(String task) {
		this.task = task;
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

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setRobTime(String robTime) {
		this.robTime = robTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getTaskPrice() {
		return taskPrice;
	}

	public void setTaskPrice(String taskPrice) {
		this.taskPrice = taskPrice;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setSale(String sale) {
		this.sale = sale;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserAdd() {
		return userAdd;
	}

	public void setUserAdd(String userAdd) {
		this.userAdd = userAdd;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopadd() {
		return shopadd;
	}

	public void setShopadd(String shopadd) {
		this.shopadd = shopadd;
	}

	public String getShopphone() {
		return shopphone;
	}

	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}
}
