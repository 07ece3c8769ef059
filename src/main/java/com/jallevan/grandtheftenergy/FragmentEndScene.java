/*
 * Shows the result of a finished round: the chosen mode's text and the energy total read from the
 * game scene, with the kJ unit. On each show it builds a share message by filling a template. The
 * save button and the three share buttons each render a fresh 720 by 720 bitmap from a separate
 * layout that is never attached. The reset button hands control to the activity's back handling.
 */
package com.jallevan.grandtheftenergy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentEndScene extends SceneControllerActivity.BaseScene<SceneControllerActivity> {
	/**
	 * A string resource id set by the start scene, either share_string_gave or share_string_take.
	 * It is used both as display text and as the start of the share template.
	 */
	public int mMode;
	/**
	 * Rebuilt on every show, so the share buttons carry the latest round's energy.
	 */
	public String mShareString;
	public TextView scoreVal, scoreInf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_end_scene, container, false);
		scoreInf = (TextView) v.findViewById(R.id.result_view);
		scoreVal = (TextView) v.findViewById(R.id.score_view);
		initButtons(v);
		return v;
	}

	@Override
	public void onSceneShow() {
		// The '*' placeholder marks where the amount goes in the share text; it is removed here
		// because the score has its own view.
		scoreInf.setText(getString(mMode).replace("*", ""));
		scoreVal.setText(mActivity.mSceneGame.mAmountEnergy + getString(R.string.kj));
		mShareString = getShareString();
	}

	@Override
	public void onSceneHide() {
	}

	/**
	 * The template is the mode text, then the kJ unit, then share_plus. Every '*' in it becomes
	 * the energy total and every '$' becomes share_url. For example, with an energy of 1500, each
	 * '*' turns into "1500".
	 */
	public String getShareString() {
		String url = getString(R.string.share_url);
		String shareText = (getString(mMode)
				+ getString(R.string.kj) + getString(R.string.share_plus));
		shareText = shareText.replace("*", "" + mActivity.mSceneGame.mAmountEnergy);
		shareText = shareText.replace("$", url);
		return shareText;
	}

	private void initButtons(View v) {
		v.findViewById(R.id.but_reset).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
		v.findViewById(R.id.but_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The folder name and the confirmation message are passed as string
						// resource ids, and the bitmap is rendered fresh for each click.
						GalleryImageSaver.saveImageToGallery(getActivity(),
								R.string.ims_folder,
								R.string.image_saved_to_gallary,
								takeScreenShot());
					}
				});
		v.findViewById(R.id.but_insta).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareInstagram("", mShareString, "", "",
								takeScreenShot());
					}
				});
		v.findViewById(R.id.but_vk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareVk("", mShareString, "", "",
								takeScreenShot());
					}
				});
		v.findViewById(R.id.but_othere).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareImage("", mShareString, "", "",
								takeScreenShot());
					}
				});
	}

	

	/**
	 * The container is passed only for layout parameters and attach is false, so the view never
	 * appears on screen. measure(0, 0) uses unspecified specs, and the fixed 720 by 720 layout
	 * sets the size that is captured.
	 */
	public Bitmap takeScreenShot() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.share_layout,
				(ViewGroup) this.getView(), false);
		TextView result = (TextView) v.findViewById(R.id.result_view_share);
		result.setText(getString(mMode).replace("*", ""));
		TextView score = (TextView) v.findViewById(R.id.score_view_share);
		score.setText(mActivity.mSceneGame.mAmountEnergy + getString(R.string.kj));
		v.measure(0, 0);
		v.layout(0, 0, 720, 720);
		return new ScreenShotTaker().takeViewScreenShot(v);
	}

}
