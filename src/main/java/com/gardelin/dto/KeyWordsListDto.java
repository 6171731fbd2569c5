/*
 * Response wrapper whose data field is a plain list of keyword strings.
 */
package com.gardelin.dto;

import java.util.List;

public class KeyWordsListDto extends BaseDto {

	public List<String> data;

}
