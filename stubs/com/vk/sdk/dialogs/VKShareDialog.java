/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.vk.sdk.api.photo.VKUploadImage;

/** A plain dialog with the text, the link and the picture; post and cancel tell the listener. */
public class VKShareDialog extends DialogFragment {
	private static int sLastPostId;
	private CharSequence mText;
	private String mLinkTitle, mLinkUrl;
	private VKUploadImage[] mImages;
	private VKShareDialogListener mListener;

	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);

		void onVkShareCancel();
	}

	public VKShareDialog setText(CharSequence text) {
		mText = text;
		return this;
	}

	public VKShareDialog setAttachmentLink(String title, String url) {
		mLinkTitle = title;
		mLinkUrl = url;
		return this;
	}

	public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
		mImages = images;
		return this;
	}

	public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ImageView picture = new ImageView(getActivity());
		if (mImages != null && mImages.length > 0) {
			picture.setImageBitmap(mImages[0].imageData);
		}
		return new AlertDialog.Builder(getActivity())
				.setMessage(mText + "\n" + mLinkTitle + " " + mLinkUrl)
				.setView(picture)
				.setPositiveButton("Post", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Post here only counts up a static id and passes it to the listener,
						// while the VK SDK dialog first uploads the pictures and posts to the
						// wall.
						if (mListener != null) mListener.onVkShareComplete(++sLastPostId);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) mListener.onVkShareCancel();
					}
				})
				.create();
	}
}
