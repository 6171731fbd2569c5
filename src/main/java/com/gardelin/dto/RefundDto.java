/*
 * Response wrapper whose data field holds one Refund record.
 */
package com.gardelin.dto;

import com.gardelin.model.Refund;

/**
 * 退款
 */
public class RefundDto extends BaseDto {
	public Refund data;
}
