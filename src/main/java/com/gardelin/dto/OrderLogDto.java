/*
 * Response wrapper whose data field is an ArrayList of OrderLog entries.
 */
package com.gardelin.dto;

import com.gardelin.model.OrderLog;

import java.util.ArrayList;

/**
 * 订单日志
 */
public class OrderLogDto extends BaseDto {
	public ArrayList<OrderLog> data;
}
