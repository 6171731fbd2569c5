/*
 * Response wrapper whose data field is an ArrayList of Food entries.
 */
package com.gardelin.dto;

import com.gardelin.model.Food;

import java.util.ArrayList;

/**
 * 菜品详细信息
 */
public class FoodDto extends BaseDto {

	public ArrayList<Food> data;
}
