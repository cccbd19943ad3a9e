package com.quaralix.mobilemoko.utils;

import java.util.HashMap;

/**
 * Turns the error key the server sends with status "999" into the text shown to the user.
 */
public class HttpParam {
	private static HttpParam instance;
	private HashMap<String, String> errors = new HashMap<String, String>();

	private HttpParam() {
		errors.put("101", "昵称中含有敏感词汇");
		errors.put("102", "昵称中有特殊字符");
		errors.put("103", "昵称修改次数已经超过5次");
		errors.put("200", "操作成功");
		errors.put("201", "数据已存在");
		errors.put("204", "请至少保留一张形象照");
		errors.put("400", "请求参数错误");
		errors.put("401", "请先登录");
		errors.put("402", "账号或者密码输入错误");
		errors.put("403", "没有操作权限");
		errors.put("404", "数据不存在");
		errors.put("405", "验证码错误");
		errors.put("406", "余额不足");
		errors.put("407", "支付密码错误");
		errors.put("409", "数据状态已改变，请刷新后重试");
		errors.put("500", "服务器异常，请稍后重试");
	}

	public static synchronized HttpParam getInstance() {
		if (instance == null) {
			instance = new HttpParam();
		}
		return instance;
	}

	public String getError(String key) {
		String text = errors.get(key);
		return text != null ? text : "操作失败，请稍后重试";
	}
}
