/*
 * Response wrapper whose data field holds a WeixinSuccessDto1 payload.
 */
package com.gardelin.dto;

public class WeixinResultDto extends BaseDto {

	public WeixinSuccessDto1 data;

}
