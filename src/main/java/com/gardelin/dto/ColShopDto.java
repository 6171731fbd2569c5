/*
 * Response wrapper whose data field is an ArrayList of ColShop entries.
 */
package com.gardelin.dto;

import com.gardelin.model.ColShop;

import java.util.ArrayList;

public class ColShopDto extends BaseDto {
	public ArrayList<ColShop> data;
}
