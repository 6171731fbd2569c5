/*
 * Response wrapper whose data field is an ArrayList of FoodType entries.
 */
package com.gardelin.dto;

import com.gardelin.model.FoodType;

import java.util.ArrayList;

/**
 * 菜品分类
 */
public class FoodTypeDto extends BaseDto{
	public ArrayList<FoodType> data;
}
