/*
 * Response wrapper whose data field holds a list of ShopType entries.
 */
package com.gardelin.dto;

import com.gardelin.model.ShopType;

import java.util.List;

public class ShopTypeListDto extends BaseDto {

	public List<ShopType> data;

}
