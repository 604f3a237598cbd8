/*
 * Collects the server endpoint addresses as string constants. Each one joins BASE to a path ending
 * in "?", so callers can append query parameters directly. ON_DUTY and OFF_DUTY resolve to the
 * same address, so any difference between them lies only in what callers append.
 */
package com.evritec.kuai.serve.http;

public class Urls {

	/**
	 * Shared prefix for every endpoint below; since all of them are built from it, changing it
	 * moves every address together.
	 */
	public final static String BASE = "http://service.example/";
	// 登录
	public final static String LOGIN = BASE + "d_login?";
	// 注册获取验证码 TEST_CODE
	public final static String TEST_CODE = BASE + "code.php?";
	// 信息完善（上传图片信息）
	public final static String UPLOAD = BASE + "d_updateImgPath?";
	// 注册发送验证码
	public final static String FIND_PWD = BASE + "driver_MessageSend.php?";
	// 强制修改接口
	public final static String FORCE_MODIFY = BASE + "driver_update_pwd.php?";
	// 修改密码
	public final static String MODIFY_PWD = BASE + "d_updatePw?";
	// 个人信息
	public final static String INFO = BASE + "d_getmemberinfo?";
	// 获取用户等级评分
	public final static String GET_USER_INFO = BASE + "d_userLevel?";
	// 上下班（上线下线接口）
	public final static String ON_OFF_DUTY = BASE + "d_updateWorking?";
	// 上班
	public final static String ON_DUTY = BASE + "DriverWorking.php?";
	// 下班
	public final static String OFF_DUTY = BASE + "DriverWorking.php?";
	// 点击首页
	public final static String NEW_ORDER = BASE + "d_orderMoniter?";
	// 订单监控
	public final static String MONITOR_ORDER = BASE + "order_Monitor_port.php?";
	// 抢单
	public final static String ROB_ORDER = BASE + "d_robOrder?";
	// 订单列表
	public final static String ORDER_LIST = BASE + "rests_indent_port.php?";
	// 点击订单中心的所有
	public final static String MY_ORDER = BASE + "d_orderList?";
	// 确定送达
	public final static String SURE_ORDER = BASE + "test_d_okOrder?";
	// 订单详情
	public final static String GET_DETAIL_INFO = BASE + "runOrderDetail?";
	// 删除订单
	public final static String DELETE_ORDER = BASE + "DriverCancel.php?";
	// 商品详情
	public final static String GOOD_DETAIL = BASE + "getGood_detail?";
	// 取消订单
	public final static String CANCEL_ORDER = BASE + "d_cancelOrder?";
	// 输入收入
	public final static String INPUT_MONEY = BASE + "orderInMoney.php?";
	// 提交诚信金
	public final static String SUBMIT_PAY = BASE + "d_moneySub?";
}
