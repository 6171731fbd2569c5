/*
 * Response wrapper whose data field holds an UploadModel payload.
 */
package com.gardelin.dto;

public class UploadDto extends BaseDto {

	public UploadModel data;

}
