/*
 * Hosts three fragment scenes (start, game, end) inside a ViewFlipper and moves between them. Each
 * move calls onSceneHide on the scene being left and onSceneShow on the one shown. mAllScenes is
 * indexed by the flipper's displayed-child position, so its order must match the order of the
 * flipper's children in the layout. Lifecycle callbacks are forwarded to the sharer, ad loader and
 * sound manager. The game scene's sensor listener is registered in onResume and removed in
 * onPause. BaseScene gives each scene a typed reference to this activity and a hook that runs once
 * after the first layout pass.
 */
package com.jallevan.grandtheftenergy;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ViewFlipper;

public class SceneControllerActivity extends ActionBarActivity {

	public ViewFlipper mSceneFlipper;

	public final String startScene_TAG = "mStartScene";
	public final String gameScene_TAG = "mGameScene";
	public final String endScene_TAG = "mResultScene";

	public boolean isDestroyed;

	public FragmentStartScene mSceneStart;
	public FragmentGameScene mSceneGame;
	public FragmentEndScene mSceneEnd;

	public AdmobLoader mAdLoader;

	public SoundManager mSoundManager;
	
	public Sharer mSharer;

	/**
	 * Filled in initScenes in flipper order: slot 0 is start, 1 is game and 2 is end.
	 */
	public Scene[] mAllScenes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_controller);
		mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

		mSoundManager = new SoundManager(this);

		String vkAppId = getString(R.string.vk_app_id);
		String folder = getString(R.string.app_name);
		
		mSharer = new Sharer(this, vkAppId, folder);

		mAdLoader = new AdmobLoader(true).loadAd(this, R.id.down_banner, false);

		// This must run after setContentView, because the fragments are looked up by id in the
		// inflated layout.
		initScenes();
	}

	private void initScenes() {
		mSceneStart = (FragmentStartScene) getSupportFragmentManager()
				.findFragmentById(R.id.start_scene);
		mSceneGame = (FragmentGameScene) getSupportFragmentManager()
				.findFragmentById(R.id.game_scene);
		mSceneEnd = (FragmentEndScene) getSupportFragmentManager()
				.findFragmentById(R.id.end_scene);

		mAllScenes = new Scene[3];
		mAllScenes[0] = mSceneStart;
		mAllScenes[1] = mSceneGame;
		mAllScenes[2] = mSceneEnd;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		mSharer.onDestroy();
		mAdLoader.onDestroy();
		mSoundManager.onDestroy();
	}

	@Override
	public void onPause() {
		// The visible scene is told it is hidden before the activity pauses, and onResume shows it
		// again, so a scene gets a hide/show pair across a pause even though the flipper did not
		// move.
		mAllScenes[mSceneFlipper.getDisplayedChild()].onSceneHide();
		super.onPause();
		mSharer.onPause();
		mAdLoader.onPause();
		// The listener is registered only while the activity is resumed; when the game scene holds
		// no sensor, both registration and removal are skipped.
		if (mSceneGame.mSensor != null){
			mSceneGame.mSensorManager.unregisterListener(mSceneGame);
		}
	}

	@Override
	public void onResume() {
		mAllScenes[mSceneFlipper.getDisplayedChild()].onSceneShow();
		super.onResume();
		mSharer.onResume();
		mAdLoader.onResume();
		if (mSceneGame.mSensor != null){
			mSceneGame.mSensorManager.registerListener(mSceneGame,
					mSceneGame.mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSharer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so the default handling never runs for it.
		if ((keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Slides forward one scene. The index is read before showNext and is used for both the hide
	 * and the show, e.g. from the game (1) it hides slot 1 and shows slot 2. It must not be called
	 * from the last scene, since index 3 is past the array.
	 */
	public void next() {
		mSceneFlipper.setInAnimation(this, R.anim.slide_in_right);
		mSceneFlipper.setOutAnimation(this, R.anim.slide_out_left);

		int currScene = mSceneFlipper.getDisplayedChild();
		mAllScenes[currScene].onSceneHide();

		mSceneFlipper.showNext();
		
		mAllScenes[currScene + 1].onSceneShow();
	}

	/**
	 * Mirror of next, with a left-to-right slide; it must not be called from scene 0.
	 */
	public void prev() {
		mSceneFlipper.setInAnimation(this, R.anim.slide_in_left);
		mSceneFlipper.setOutAnimation(this, R.anim.slide_out_right);

		int currScene = mSceneFlipper.getDisplayedChild();
		mAllScenes[currScene].onSceneHide();

		mSceneFlipper.showPrevious();
		
		mAllScenes[currScene - 1].onSceneShow();
	}

	/**
	 * Jumps straight to sceneIndex, which must be 0 to 2, using the backward slide animation
	 * whatever the direction.
	 */
	public void set(int sceneIndex) {
		mSceneFlipper.setInAnimation(this, R.anim.slide_in_left);
		mSceneFlipper.setOutAnimation(this, R.anim.slide_out_right);

		int currScene = mSceneFlipper.getDisplayedChild();
		mAllScenes[currScene].onSceneHide();

		mSceneFlipper.setDisplayedChild(sceneIndex);

		mAllScenes[sceneIndex].onSceneShow();
	}

	@Override
	public void onBackPressed() {

		// Back on the start scene closes the activity. On the game scene it first stops a running
		// energy flow, and goes back a scene only when no flow is on. On the end scene it returns
		// straight to start. Every branch, finish included, then requests a delayed interstitial
		// with an argument of 1000.
		int currScene = mSceneFlipper.getDisplayedChild();

		if (currScene == 0) {
			finish();
		} else if (currScene == 1) {
			if (mSceneGame.isFlowOn) {
				mSceneGame.stopEnergyFlow();
			} else {
				prev();
			}
		} else if (currScene == 2) {
			set(0);
		} else {
			prev();
		}
		mAdLoader.showInterstitialDelayed(1000);
	}

	/**
	 * Интерфейс отображения.
	 */
	interface Scene {
		/**
		 * Показ экрана.
		 */
		void onSceneShow();

		/**
		 * Скрытие экрана.
		 */
		void onSceneHide();
	}

	/**
	 * The type parameter is only a name inside this class, so the cast in onAttach is unchecked; a
	 * wrong activity type fails only where mActivity is used as that type.
	 */
	static public class BaseScene<SceneController> extends Fragment implements
			Scene {
		/**
		 * A subclass must set hasDynamicViews before onViewCreated runs for initDynamicViews to be
		 * scheduled.
		 */
		protected boolean hasDynamicViews, isShown;
		protected SceneController mActivity;

		@Override
		@SuppressWarnings("unchecked")
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			mActivity = (SceneController) activity;
		}

		@Override
		public void onViewCreated(View v, Bundle state) {
			super.onViewCreated(v, state);
			// The view must contain game_scene_root. The listener removes itself on its first
			// call, so initDynamicViews runs once, after view sizes are known. The version check
			// is needed because the removal method was renamed in API 16.
			if (hasDynamicViews) {
				final ViewGroup layout = (ViewGroup) v
						.findViewById(R.id.game_scene_root);
				ViewTreeObserver vto = layout.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							layout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							layout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

						initDynamicViews();
					}
				});
			}
		}

		@Override
		public void onSceneShow() {

		}

		@Override
		public void onSceneHide() {

		}

		public void initDynamicViews() {

		}

		@Override
		public void onDetach() {

			super.onDetach();

			// Cleared so the fragment keeps no activity reference after detaching; mActivity is
			// set only between onAttach and onDetach.
			mActivity = null;
		}

	}
}
