/*
 * Response wrapper whose data field is an ArrayList of CouponModel entries.
 */
package com.gardelin.dto;

import com.gardelin.model.CouponModel;

import java.util.ArrayList;

public class CouponDto extends BaseDto{
	public ArrayList<CouponModel> data;
}
