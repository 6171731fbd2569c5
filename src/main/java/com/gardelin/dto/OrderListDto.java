/*
 * Paged response wrapper with an Order list plus PageModel paging details.
 */
package com.gardelin.dto;

import com.gardelin.model.Order;
import com.gardelin.model.PageModel;

import java.util.List;

public class OrderListDto extends BaseDto {
	public List<Order> data;

	public PageModel page;
}
