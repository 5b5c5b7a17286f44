/*
 * Holds a feeling score about one entity, named by type and id, and supplies no call name.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public class CustomerExperienceRequest extends BaseRequest {

	public int feeling;
	public int entityType;
	public String entityId;
	
	/**
	 * The argument order (entityId, entityType, feeling) is the reverse of the field order, so
	 * callers must match it by position.
	 */
	public CustomerExperienceRequest(String entityId, int entityType, int feeling) {
		this.feeling = feeling;
		this.entityType = entityType;
		this.entityId = entityId;
	}
	
	@Override
	public String getMethodName() {
		return null;
	}
}
