/*
 * Response wrapper holding Carousel items, which the carousel view then trims and shows.
 */
package com.gardelin.dto;

import com.gardelin.model.Carousel;

import java.util.ArrayList;

public class CarouselListDto extends BaseDto {

	public ArrayList<Carousel> data;
}
