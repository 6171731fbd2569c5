/*
 * Response wrapper whose data field holds one Version record.
 */
package com.gardelin.dto;

import com.gardelin.model.Version;

public class VersionDto extends BaseDto {

	public Version data;

}
