// Stand-in for the in-app billing helper that talks to the store (a billing service, not rebuilt): a call's result.
package com.velleren.dashboardcam.util;

public class IabResult {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
