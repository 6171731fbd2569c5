package com.gardelin.model;

/**
 * No member is read by the app; Gson fills nothing.
 */
public class Activity {

}
