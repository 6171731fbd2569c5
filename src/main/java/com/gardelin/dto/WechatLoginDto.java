/*
 * Response wrapper whose data field holds one WechatLoginModel payload.
 */
package com.gardelin.dto;

import com.gardelin.model.WechatLoginModel;

public class WechatLoginDto extends BaseDto {

	public WechatLoginModel data;

}
