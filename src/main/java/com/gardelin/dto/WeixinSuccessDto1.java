/*
 * Gson fills the fields of a WeChat app-pay order, and the rest of the app reads them only through
 * the getters.
 */
package com.gardelin.dto;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat app-pay parameters, copied into a PayReq.
 */
public class WeixinSuccessDto1 {

	private String appid;

	public String getAppid() {
		return appid;
	}

	private String partnerid;

	public String getPartnerid() {
		return partnerid;
	}

	private String prepayid;

	public String getPrepayid() {
		return prepayid;
	}

	/**
	 * "package" is a Java keyword, so the JSON key is mapped onto packageX.
	 */
	@SerializedName("package")
	private String packageX;

	public String getPackageX() {
		return packageX;
	}

	private String noncestr;

	public String getNoncestr() {
		return noncestr;
	}

	/**
	 * Held as an int, so the JSON value must be a whole number within int range.
	 */
	private int timestamp;

	public int getTimestamp() {
		return timestamp;
	}

	private String sign;

	public String getSign() {
		return sign;
	}

}
