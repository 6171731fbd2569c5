/*
 * Response wrapper whose data field holds one Token payload.
 */
package com.gardelin.dto;

import com.gardelin.model.Token;

public class TokenDto extends BaseDto {

	public Token data;

}
