// Stand-in for the AppsFlyer SDK: the outcome of a purchase validation.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener
{
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
