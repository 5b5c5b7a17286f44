/*
 * Sends a batch of client log messages under "LogMessages", keeping the inherited reply type and
 * progress text.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.ClientLogMessage;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

import java.util.List;

public class LogMessagesRequest extends BaseRequest {

	public List<ClientLogMessage> messages;
	
	@Override
	public String getMethodName() {
		return "LogMessages";
	}

}
