/*
 * Common status and message pair that the response wrappers inherit.
 */
package com.gardelin.dto;

public class BaseDto {
	public int status; // 状态码,200成功
	public String message; // 状态消息
}
