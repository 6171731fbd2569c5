/*
 * Response wrapper whose data field holds a list of KeyValue entries.
 */
package com.gardelin.dto;

import com.gardelin.model.KeyValue;

import java.util.List;

public class KeyValuesListDto extends BaseDto {

	public List<KeyValue> data;

}
