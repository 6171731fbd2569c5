/*
 * Response wrapper that pairs the status fields with a SubmitOrderResult payload.
 */
package com.gardelin.dto;

import com.gardelin.fresh.bean.SubmitOrderResult;

/**
 * 提交订单返回值
 */
public class OrderDto extends BaseDto{
	
	public SubmitOrderResult data;

}
