/*
 * Response wrapper whose data field holds a list of PromotionImage entries.
 */
package com.gardelin.dto;

import com.gardelin.model.PromotionImage;

import java.util.List;

public class PromotionImagesDto extends BaseDto {

	public List<PromotionImage> data;

}
