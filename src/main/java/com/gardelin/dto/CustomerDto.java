/*
 * Response wrapper whose data field holds one Customer record.
 */
package com.gardelin.dto;

import com.gardelin.model.Customer;

public class CustomerDto extends BaseDto {

	public Customer data;

}
