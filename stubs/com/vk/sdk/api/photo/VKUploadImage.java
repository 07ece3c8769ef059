/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	public final Bitmap imageData;

	public VKUploadImage(Bitmap imageData, VKImageParameters parameters) {
		this.imageData = imageData;
	}
}
