/*
 * Response wrapper whose data field holds one Shops record.
 */
package com.gardelin.dto;

import com.gardelin.model.Shops;

public class ShopDetailDto extends BaseDto {

	public Shops data;

}
