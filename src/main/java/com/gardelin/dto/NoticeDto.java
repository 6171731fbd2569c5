/*
 * Paged response wrapper with a Notice list plus PageModel paging details.
 */
package com.gardelin.dto;

import com.gardelin.model.Notice;
import com.gardelin.model.PageModel;

import java.util.ArrayList;

public class NoticeDto extends BaseDto {
	public PageModel page;
	public ArrayList<Notice> data;

}
