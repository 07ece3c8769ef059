/*
 * Shares a caption and image to VK, Instagram, Twitter or any app that accepts an image send. The
 * image sharers write the bitmap as a JPEG under the public Pictures folder. They then send an
 * ACTION_SEND intent to a matching installed package, or fall back to a chooser or, for Twitter, a
 * web tweet page. VK sharing stores the caption, link and image in fields, and postVKWall either
 * opens VKShareDialog or starts authorization. When a new token arrives, the listener posts again
 * after 200 ms using those same fields. The host activity must forward onResume, onDestroy and
 * onActivityResult.
 */
package com.jallevan.grandtheftenergy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class Sharer {

	/**
	 * The same scope is requested at first login and again when a token expires.
	 */
	private static final String[] sMyScope = new String[] {
			VKScope.WALL, VKScope.PHOTOS, VKScope.NOHTTPS };

	/**
	 * Pending VK post state: shareVk writes it and postVKWall reads it, possibly later through
	 * vkRunnable after login finishes.
	 */
	String title, text;
	int resource;
	String url;
	Context context = null;
	Bitmap bitmap = null;
	String folder = "";

	public Sharer(Context context, String vk_app_id, String folder) {
		this.folder = folder;
		this.context = context;
		// The cast means context must be an Activity; postVKWall further casts it to
		// ActionBarActivity.
		VKUIHelper.onCreate((Activity) context);
		// sdkListener is a field initializer, so it already holds its listener when the
		// constructor body runs.
		VKSdk.initialize(sdkListener, vk_app_id);
	}

	public void shareVk(String appLinkName, String linkName, String hashTag,
			String url, Bitmap bitmap) {
		// A null bitmap makes this overload do nothing, unlike the resource overload.
		if (bitmap != null) {
			this.bitmap = bitmap;
			// For example, linkName "Play", hashTag "#gte" and url "u" give "Play #gte u".
			this.text = linkName + " " + hashTag + " " + url;
			this.title = appLinkName;
			this.url = url;
			postVKWall();
		}
	}

	public void shareVk(String appLinkName, String linkName, String hashTag,
			String url, int resource) {
		// Clearing bitmap makes postVKWall decode the resource instead of reusing an image from an
		// earlier call.
		this.bitmap = null;
		this.resource = resource;
		this.text = linkName + " " + hashTag + " " + url;
		this.title = appLinkName;
		this.url = url;
		postVKWall();
	}

	public void shareInstagram(String appLinkName, String linkName,
			String hashTag, String url, Bitmap bitmap) {
		// A null bitmap does nothing. Otherwise the image is saved as JPEG quality 80 in
		// Pictures/<folder>/s_<millis>.jpg; two calls in the same millisecond write the same file.
		// A write failure is only logged, the file is closed and no intent starts.
		if (bitmap != null) {
			File directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/" + folder + "/");
			directory.mkdirs();
			String fileName = "s_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			File imageFile = new File(directory, fileName);

			OutputStream fout = null;
			try {
				fout = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				// The intent is only sent after the stream has been flushed and closed, so the
				// receiver reads a complete file.
				createInstagramIntent(Uri.fromFile(imageFile), appLinkName
						+ " " + linkName + " " + hashTag + " " + url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fout.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	public void shareTwitter(String appLinkName, String linkName,
			String hashTag, String url, Bitmap bitmap) {
		// Same save-then-send flow as shareInstagram, but aimed at the Twitter package.
		if (bitmap != null) {
			File directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/" + folder + "/");
			directory.mkdirs();
			String fileName = "s_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			File imageFile = new File(directory, fileName);

			OutputStream fout = null;
			try {
				fout = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				createTwitterIntent(Uri.fromFile(imageFile), appLinkName + " "
						+ linkName + " " + hashTag + " " + url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fout.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * Text-only variant that writes no file.
	 */
	public void shareTwitter(String appLinkName, String linkName,
			String hashTag, String url) {
		createTwitterIntentText(appLinkName + " " + linkName + " " + hashTag
				+ " " + url);
	}

	public void shareImage(String appLinkName, String linkName,
			String hashTag, String url, Bitmap bitmap) {
		// Same save flow, but the intent names no package and shows no chooser, so the system
		// resolves it.
		if (bitmap != null) {
			File directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/" + folder + "/");
			directory.mkdirs();
			String fileName = "s_"
					+ String.valueOf(System.currentTimeMillis()) + ".jpg";
			File imageFile = new File(directory, fileName);

			OutputStream fout = null;
			try {
				fout = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				createShareIntent(Uri.fromFile(imageFile), appLinkName + " "
						+ linkName + " " + hashTag + " " + url);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fout.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	private final VKSdkListener sdkListener = new VKSdkListener() {

		@Override
		public void onCaptchaError(VKError captchaError) {

		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			// An expired token starts a new authorization; a successful one arrives in
			// onReceiveNewToken.
			VKSdk.authorize(sMyScope);
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {

		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {

			// After login, the post uses the fields stored by the shareVk call that triggered the
			// authorization.
			vkHandler.postDelayed(vkRunnable, 200);

		}

		@Override
		public void onAcceptUserToken(VKAccessToken token) {

		}
	};

	/**
	 * The Handler binds to the looper of the thread that constructs Sharer, so vkRunnable runs on
	 * that thread.
	 */
	private Handler vkHandler = new Handler();

	private Runnable vkRunnable = new Runnable() {
		@Override
		public void run() {
			postVKWall();
		};
	};

	private void postVKWall() {

		if (!VKSdk.wakeUpSession()) {
			// если сессия не была активирована ранее, попробовать ее активировать
			VKSdk.authorize(sMyScope);
		} else {

			VKShareDialog sh = new VKShareDialog();

			// A stored bitmap takes priority; otherwise the resource id is decoded. Either way the
			// image is uploaded as PNG.
			if (bitmap != null) {
				sh.setAttachmentImages(new VKUploadImage[] { new VKUploadImage(
						bitmap, VKImageParameters.pngImage()) });
			} else {
				sh.setAttachmentImages(new VKUploadImage[] { new VKUploadImage(
						BitmapFactory.decodeResource(context.getResources(),
								resource), VKImageParameters.pngImage()) });
			}

			// The text already ends with the url, and the link attachment pairs that url with
			// title.
			sh.setText(text)
					.setAttachmentLink(title, url)
					.setShareDialogListener(
							new VKShareDialog.VKShareDialogListener() {

								@Override
								public void onVkShareComplete(int postId) {

								}

								@Override
								public void onVkShareCancel() {

								}
							})
					.show(((ActionBarActivity) context)
							.getSupportFragmentManager(), "VK_SHARE_DIALOG");
		}
	}

	/**
	 * Uses the first resolved activity whose lowercased package name starts with the Instagram
	 * prefix. With none, a chooser titled "Share to" lists every match.
	 */
	private void createInstagramIntent(Uri uri, String caption) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);

		boolean sel = false;

		List<ResolveInfo> matches = context.getPackageManager()
				.queryIntentActivities(share, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith(
					"com.instagram.android")) {
				share.setPackage(info.activityInfo.packageName);
				sel = true;
				break;
			}
		}

		if (!sel) {
			context.startActivity(Intent.createChooser(share, "Share to"));
		} else {
			context.startActivity(share);
		}

	}

	/**
	 * Package matching works as in createInstagramIntent; only the prefix and the fallback differ.
	 */
	private void createTwitterIntent(Uri uri, String caption) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);

		boolean sel = false;

		List<ResolveInfo> matches = context.getPackageManager()
				.queryIntentActivities(share, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith(
					"com.twitter.android")) {
				share.setPackage(info.activityInfo.packageName);
				sel = true;
				break;
			}
		}

		// With no Twitter app, the caption goes into the web intent URL, escaped so that '#', '&'
		// or '+' don't cut or change the text.
		if (!sel) {
			String tweetUrl = "https://twitter.com/intent/tweet?text="
					+ Uri.encode(caption);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
			context.startActivity(webIntent);
		} else {
			context.startActivity(share);
		}

	}

	/**
	 * The MIME type is text/plain, unlike the image variants.
	 */
	private void createTwitterIntentText(String caption) {
		// The web fallback carries only the caption, so it behaves the same as the image variant
		// without an app.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_TEXT, caption);

		boolean sel = false;

		List<ResolveInfo> matches = context.getPackageManager()
				.queryIntentActivities(share, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith(
					"com.twitter.android")) {
				share.setPackage(info.activityInfo.packageName);
				sel = true;
				break;
			}
		}

		if (!sel) {
			String tweetUrl = "https://twitter.com/intent/tweet?text="
					+ Uri.encode(caption);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
			context.startActivity(webIntent);
		} else {
			context.startActivity(share);
		}

	}

	private void createShareIntent(Uri uri, String caption) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, caption);

		context.startActivity(share);
	}

	public void onResume() {
		if (context != null)
			VKUIHelper.onResume((Activity) context);
	}

	public void onPause() {
		if (context != null)
			VKUIHelper.onResume((Activity) context);
	}

	public void onDestroy() {
		if (context != null)
			VKUIHelper.onDestroy((Activity) context);
	}

	/**
	 * Forwards activity results so that the VK login result reaches the SDK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		VKUIHelper.onActivityResult(requestCode, resultCode, data);
	}
}
