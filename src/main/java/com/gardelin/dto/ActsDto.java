/*
 * Response wrapper that adds a list of Activity items to the inherited status fields.
 */
package com.gardelin.dto;

import com.gardelin.model.Activity;

import java.util.List;

public class ActsDto extends BaseDto {

	public List<Activity> data;

}
