/*
 * Standalone response shape that repeats status and message and nests an integer state.
 */
package com.gardelin.dto;

public class ModifyOrderStateBaseDto {

	public int status; // 状态码,200成功

	public String message; // 状态消息

	public ModifyOrderState data;

	public static class ModifyOrderState {

		public int state;

	}

}
