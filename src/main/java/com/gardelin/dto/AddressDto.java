/*
 * Response wrapper whose data field holds a single Address.
 */
package com.gardelin.dto;

import com.gardelin.model.Address;

public class AddressDto extends BaseDto{
	public Address data;
}
