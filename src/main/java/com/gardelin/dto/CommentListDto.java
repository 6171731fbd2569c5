/*
 * Response wrapper whose data field holds a list of Comments records.
 */
package com.gardelin.dto;

import com.gardelin.model.Comments;

import java.util.List;

public class CommentListDto extends BaseDto {

	public List<Comments> data;

}
