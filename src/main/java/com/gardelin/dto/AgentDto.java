/*
 * Response wrapper whose data field holds one AgentModel payload.
 */
package com.gardelin.dto;

import com.gardelin.model.AgentModel;

public class AgentDto extends BaseDto {

	public AgentModel data;

}
