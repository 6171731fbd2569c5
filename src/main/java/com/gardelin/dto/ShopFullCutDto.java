package com.gardelin.dto;

/**
 * 满减政策
 */
public class ShopFullCutDto  extends BaseDto{
}
