/*
 * Sends the old password and the new one twice under "ChangePassword", with a localized progress
 * text; the two new values are not compared in this class.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

public final class ChangePasswordRequest extends BaseRequest {

	public String oldPassword;
	public String newPassword1;
	public String newPassword2;

	@Override
	public String getMethodName() {
		return "ChangePassword";
	}

    @Override
	public String getProgressMessage(Context appContext) {
        return appContext.getString(R.string.json_request_change_password);
    }
}
