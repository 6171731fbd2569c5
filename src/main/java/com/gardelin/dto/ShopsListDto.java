/*
 * Paged response wrapper with a Shops list plus PageModel paging details.
 */
package com.gardelin.dto;

import com.gardelin.model.PageModel;
import com.gardelin.model.Shops;

import java.util.List;

public class ShopsListDto extends BaseDto {

	public List<Shops> data;

	public PageModel page;

}
