package com.zenralix.theme;

import ads.placement.AdConfig;
import ads.placement.ApiUrlProvider;

/**
 * Supplies the policy endpoint, looked up under "get_policy" with the application context.
 */
final class APP$2 implements AdConfig.PolicyProvider {

	final APP this$0;

	@Override
	public final String getPolicy() {
		return ApiUrlProvider.getUrl(this$0.getApplicationContext(), "get_policy");
	}

	APP$2(APP app) {
		this$0 = app;
	}
}
