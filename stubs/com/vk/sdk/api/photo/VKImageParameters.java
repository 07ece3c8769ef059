/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk.api.photo;

public class VKImageParameters {
	public static VKImageParameters pngImage() {
		return new VKImageParameters();
	}
}
