package com.gardelin.dto;

/**
 * 意见反馈
 */
public class FeedbackDto extends BaseDto {

}
