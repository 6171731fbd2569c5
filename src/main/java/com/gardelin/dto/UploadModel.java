package com.gardelin.dto;

/**
 * No member is read by the app; Gson fills nothing.
 */
public class UploadModel {

}
