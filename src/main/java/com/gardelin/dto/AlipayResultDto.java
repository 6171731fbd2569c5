/*
 * Response wrapper whose payload is a single plain String value.
 */
package com.gardelin.dto;

public class AlipayResultDto extends BaseDto {

	public String data;

}
