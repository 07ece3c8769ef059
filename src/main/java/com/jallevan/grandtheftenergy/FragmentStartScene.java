/*
 * Runs a two-page selection before a round. On the first page, choosing give or take sets the end
 * scene's mode and the sound to load, and slides the other button out. When that slide ends, the
 * switcher moves to the second page. On the second page, choosing an object type sets the game
 * scene's multiplier and slides the other button out. When that slide ends, mActivity.next() is
 * called. Both pages share a single slide animation and listener, and isFirstPage and
 * tempInvisible record which step is active and which button is hidden.
 */
package com.jallevan.grandtheftenergy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class FragmentStartScene extends SceneControllerActivity.BaseScene<SceneControllerActivity> {
	public ViewSwitcher mSwitcher;
	public Animation mHoleAnim, mButtAnim, mSwitcherInAnim, mSwitcherOutAnim;
	/**
	 * True from onSceneShow until the first slide ends.
	 */
	private boolean isFirstPage;
	/**
	 * The button being slid out or already hidden. It becomes visible again on the next choice or
	 * the next show.
	 */
	private View tempInvisible;
	public ImageView mHole;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.layout_start_scene, container, false);
		
		mHoleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_scale);
		mButtAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_fast);
		mSwitcherInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_no_alpha);
		mSwitcherOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_no_alpha);
		mSwitcher = (ViewSwitcher) v.findViewById(R.id.but_switcher);
		mHole = (ImageView) v.findViewById(R.id.img_hole);
		final ImageView butGiveEn = (ImageView) v.findViewById(R.id.give_energy);
		final ImageView butTakeEn = (ImageView) v.findViewById(R.id.take_energy);
		final ImageView butAnimObj = (ImageView) v.findViewById(R.id.anim_obj);
		final ImageView butInAnimObj = (ImageView) v.findViewById(R.id.inanim_obj);
		
		// One listener serves both pages, and isFirstPage decides whether a finished slide changes
		// page or leaves the scene.
		mButtAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keeps the slid-out button hidden once its animation is over.
				tempInvisible.setVisibility(View.INVISIBLE);
				if (isFirstPage) {
					mSwitcher.showNext();
					isFirstPage = false;
				} else {
					mActivity.next();
				}
			}
		});

		butGiveEn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempInvisible = butTakeEn;
				butTakeEn.startAnimation(mButtAnim);
				mActivity.mSceneEnd.mMode = R.string.share_string_gave;
				mActivity.mSoundManager.initSounds(SoundManager.SPIT);
			}
		});

		butTakeEn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempInvisible = butGiveEn;
				butGiveEn.startAnimation(mButtAnim);
				mActivity.mSceneEnd.mMode = R.string.share_string_take;
				mActivity.mSoundManager.initSounds(SoundManager.SUCK);
			}
		});

		butAnimObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the button hidden last before hiding a new one. This is not null here
				// because reaching the second page requires a first-page choice.
				tempInvisible.setVisibility(View.VISIBLE);
				tempInvisible = butInAnimObj;
				// The animation is shared, so it is reset to run from the start on the newly
				// chosen button.
				mButtAnim.reset();
				butInAnimObj.startAnimation(mButtAnim);
				// Read by the game scene's onSceneShow when it builds the random bound.
				mActivity.mSceneGame.mObjType = FragmentGameScene.ANIMATE_OBJECT;
			}
		});

		butInAnimObj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempInvisible.setVisibility(View.VISIBLE);
				tempInvisible = butAnimObj;
				mButtAnim.reset();
				butAnimObj.startAnimation(mButtAnim);
				mActivity.mSceneGame.mObjType = FragmentGameScene.INANIMATE_OBJECT;
			}
		});
		
		return v;
	}

	@Override
	public void onSceneShow() {
		// Restores the button hidden during the previous visit.
		if (tempInvisible != null) tempInvisible.setVisibility(View.VISIBLE);
		mButtAnim.reset();
		isFirstPage = true;
		// The animations are cleared so the jump back to page 0 is instant, then set again for
		// later slides.
		mSwitcher.setInAnimation(null);
		mSwitcher.setOutAnimation(null);
		mSwitcher.setDisplayedChild(0);
		mSwitcher.setInAnimation(mSwitcherInAnim);
		mSwitcher.setOutAnimation(mSwitcherOutAnim);
		playHoleAnim();
	}

	@Override
	public void onSceneHide() {
		cancelHoleAnim();
	}
	
	public void cancelHoleAnim() {
		mHoleAnim.cancel();
		mHole.clearAnimation();
	}
	
	public void playHoleAnim() {
		// Fill-after keeps the hole in its final transformed state once the animation ends.
		mHoleAnim.setFillAfter(true);
		mHoleAnim.reset();
		mHole.startAnimation(mHoleAnim);
	}
}
