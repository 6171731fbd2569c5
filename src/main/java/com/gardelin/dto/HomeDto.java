/*
 * Response wrapper whose data list holds untyped Objects for callers to interpret.
 */
package com.gardelin.dto;

import java.util.List;

public class HomeDto extends BaseDto {
	public List<Object> data;
}
