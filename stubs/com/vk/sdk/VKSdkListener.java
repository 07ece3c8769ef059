/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public abstract class VKSdkListener {
	public abstract void onCaptchaError(VKError captchaError);

	public abstract void onTokenExpired(VKAccessToken expiredToken);

	public abstract void onAccessDenied(VKError authorizationError);

	public void onReceiveNewToken(VKAccessToken newToken) {
	}

	public void onAcceptUserToken(VKAccessToken token) {
	}
}
