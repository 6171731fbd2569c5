/*
 * Response wrapper that exposes its SuggestModel payload through a getter and setter instead of a
 * public field.
 */
package com.gardelin.dto;

import com.gardelin.model.SuggestModel;

public class SuggestDto extends BaseDto {
	private SuggestModel data;

	public SuggestModel getData() {
		return data;
	}

	public void setData(SuggestModel data) {
		this.data = data;
	}

}
