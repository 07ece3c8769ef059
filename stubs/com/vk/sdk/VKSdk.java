/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk;

public class VKSdk {
	private static VKSdkListener sListener;
	private static VKAccessToken sToken;

	/** The stand-in keeps no session between starts: each start signs in anew. */
	public static void initialize(VKSdkListener listener, String appId) {
		sListener = listener;
		sToken = null;
	}

	public static boolean wakeUpSession() {
		return sToken != null;
	}

	/** Stands for VK's sign-in page: the user grants the scope at once. */
	public static void authorize(String... scope) {
		sToken = new VKAccessToken();
		sListener.onReceiveNewToken(sToken);
	}
}
