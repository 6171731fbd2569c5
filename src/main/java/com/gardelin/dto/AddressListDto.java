/*
 * Response wrapper whose data field holds a list of Address entries.
 */
package com.gardelin.dto;

import com.gardelin.model.Address;

import java.util.List;

public class AddressListDto extends BaseDto {

	public List<Address> data;

}
