/*
 * Response wrapper whose payload is a single String value.
 */
package com.gardelin.dto;

public class SendCodeDto extends BaseDto {

	public String data;

}
