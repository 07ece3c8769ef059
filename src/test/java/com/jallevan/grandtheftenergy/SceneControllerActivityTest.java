/*
 * Drives the game's single activity under Robolectric with native graphics and checks each user
 * path: choosing give or take, picking an object, running and stopping the energy flow by button
 * or proximity sensor, the result scene, saving and sharing the result picture, back-key
 * navigation with the interstitial, lifecycle handling and the screenshot helper. Frames and
 * posted work run only when a test advances the main looper, so each helper that acts also idles
 * it in 16 ms slices. Private state is read through package-visible fields or, where it is
 * private, by reflection.
 */
package com.jallevan.grandtheftenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneControllerActivityTest {
	/**
	 * Kept so tests can drive pause, resume, stop and destroy after launch.
	 */
	private ActivityController<SceneControllerActivity> controller;
	private SceneControllerActivity activity;

	@Before
	public void setUp() {
		// With the choreographer paused, animation frames advance only as idle() moves the looper
		// clock, so timed checks give the same result each run.
		ShadowChoreographer.setPaused(true);
		// Every media source reports a 200 ms length and no preparation delay, so each player
		// prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private void launch() {
		// setup() runs create, start, post-create and resume and makes the window visible; one 16
		// ms slice then runs work posted during start-up.
		controller = Robolectric.buildActivity(SceneControllerActivity.class).setup();
		activity = controller.get();
		idle(16);
	}

	/**
	 * Moves the clock in 16 ms slices, rounding up: idle(400) runs 25 slices, idle(17) runs two
	 * and idle(0) none.
	 */
	private void idle(int ms) {
		for (int t = 0; t < ms; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// 400 ms gives scene transitions started by the click time to finish.
		idle(400);
	}

	private void back() {
		// A full press, down then up, as the hardware key sends it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(16);
	}

	/**
	 * Flipper index: 0 start, 1 game, 2 end, matching the fragment order checked at launch.
	 */
	private int scene() {
		return activity.mSceneFlipper.getDisplayedChild();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Launches, gives energy to an animate object and plays a round with the starter button. */
	private void playRound() {
		launch();
		tap(R.id.give_energy);
		tap(R.id.anim_obj);
		tap(R.id.starter);
		tap(R.id.starter);
		assertEquals(2, scene());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * The Pictures subfolder named by the string resource; listFiles gives null if that folder was
	 * never created.
	 */
	private static File[] pictures(int folderId) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getString(folderId)).listFiles();
	}

	@Test
	public void launchShowsStartSceneWithHoleAnimationAndAds() throws Exception {
		launch();
		assertEquals(0, scene());
		int[] ids = { R.id.start_scene, R.id.game_scene, R.id.end_scene };
		for (int i = 0; i < 3; i++) {
			// The scene array must hold the fragments in layout order and each fragment's view
			// must be the flipper child at the same index, which scene() relies on.
			assertSame(activity.getSupportFragmentManager().findFragmentById(ids[i]), activity.mAllScenes[i]);
			assertSame(activity.mSceneFlipper.getChildAt(i), ((SceneControllerActivity.BaseScene<?>) activity.mAllScenes[i]).getView());
		}
		assertSame(activity.mSceneStart.mHoleAnim, activity.mSceneStart.mHole.getAnimation());
		assertTrue(activity.mSceneStart.mHoleAnim.hasStarted());
		assertNotNull(((AdView) activity.findViewById(R.id.down_banner)).getBackground());
		// The interstitial is already loaded once the activity has started.
		assertTrue(((InterstitialAd) field(activity.mAdLoader, "mInterstitial")).isLoaded());
	}

	@Test
	public void chooseGiveHidesTakeSetsModeLoadsSoundsAndShowsObjects() {
		launch();
		tap(R.id.give_energy);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.take_energy).getVisibility());
		assertEquals(R.string.share_string_gave, activity.mSceneEnd.mMode);
		assertTrue(activity.mSoundManager.isSpitSoundsInit);
		assertEquals(1, activity.mSceneStart.mSwitcher.getDisplayedChild());
	}

	@Test
	public void chooseObjectSetsMultiplierAndShowsGame() {
		launch();
		tap(R.id.take_energy);
		assertTrue(activity.mSoundManager.isSuckSoundsInit);
		tap(R.id.anim_obj);
		assertEquals(FragmentGameScene.ANIMATE_OBJECT, activity.mSceneGame.mObjType);
		assertEquals(1, scene());
		// After back to the start scene, choosing again must show the object buttons once more.
		back();
		tap(R.id.take_energy);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.anim_obj).getVisibility());
		tap(R.id.inanim_obj);
		assertEquals(FragmentGameScene.INANIMATE_OBJECT, activity.mSceneGame.mObjType);
		assertEquals(1, scene());
	}

	@Test
	public void starterRunsFlowCounterAndSounds() throws Exception {
		launch();
		tap(R.id.give_energy);
		tap(R.id.anim_obj);
		FragmentGameScene game = activity.mSceneGame;
		// The players are read by index: the checks below expect 0 on start, 1 and then 2 while
		// the flow runs and 3 after it stops.
		MediaPlayer[] sounds = field(activity.mSoundManager, "sounds");
		assertEquals(View.VISIBLE, game.mStarter.getVisibility());
		game.mStarter.performClick();
		assertTrue(game.isFlowOn);
		assertEquals(activity.getString(R.string.stop_suck), game.mStarter.getText().toString());
		assertTrue(sounds[0].isPlaying());
		// 420 slices of 16 ms let the energy counter run and its text update.
		idle(6720);
		assertTrue(game.mAmountEnergy > 0);
		assertEquals(Long.toString(game.mAmountEnergy), text(R.id.energy_amount));
		assertTrue(sounds[1].isPlaying());
		// 26 slices.
		idle(416);
		assertTrue(sounds[2].isPlaying());
		game.mStarter.performClick();
		assertFalse(game.isFlowOn);
		assertEquals(2, scene());
		idle(416);
		assertTrue(sounds[3].isPlaying());
	}

	@Test
	public void proximityZeroStartsAndOtherReadingStops() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Registering a proximity sensor before launch makes the game hide the starter button, as
		// checked next.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		launch();
		assertEquals(View.GONE, activity.mSceneGame.mStarter.getVisibility());
		tap(R.id.give_energy);
		tap(R.id.inanim_obj);
		// A reading of 3 neither starts nor stops the flow; 0 starts it, and 5 then stops it and
		// shows the end scene.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 3 }).setTimestamp(1).build());
		assertEquals(1, scene());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 0 }).setTimestamp(2).build());
		assertTrue(activity.mSceneGame.isFlowOn);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 5 }).setTimestamp(3).build());
		assertFalse(activity.mSceneGame.isFlowOn);
		assertEquals(2, scene());

		// Pause must unregister the game scene as a sensor listener and resume must register it
		// again.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity.mSceneGame));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity.mSceneGame));
	}

	@Test
	public void resultShowsModeAmountAndShareText() {
		playRound();
		String amount = Long.toString(activity.mSceneGame.mAmountEnergy);
		assertEquals("I gave away ", text(R.id.result_view));
		assertEquals(amount + " kJ", text(R.id.score_view));
		// The share text joins the mode phrase, the amount with its unit and an invite line.
		assertEquals("I gave away " + amount + " kJ of energy. Try it: https://example.com/energy-hole",
				activity.mSceneEnd.mShareString);
	}

	@Test
	public void saveWritesResultPictureToGallery() {
		playRound();
		tap(R.id.but_save);
		File[] saved = pictures(R.string.ims_folder);
		assertEquals(1, saved.length);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(activity).getBroadcastIntents().get(0).getAction());
		// Decoding bounds only reads the file header, giving type and size without allocating
		// pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), size);
		assertEquals("image/jpeg", size.outMimeType);
		// The saved picture is 720 by 720 pixels.
		assertEquals(720, size.outWidth);
		assertEquals(720, size.outHeight);
		assertEquals(activity.getString(R.string.image_saved_to_gallary), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void instagramGoesToTheAppElseThroughChooser() {
		playRound();
		tap(R.id.but_insta);
		// This share path saves its picture under the app-name folder, not the save folder.
		assertEquals(1, pictures(R.string.app_name).length);
		// With no app resolving an image send, the intent goes through a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		ResolveInfo insta = new ResolveInfo();
		insta.activityInfo = new ActivityInfo();
		insta.activityInfo.packageName = "com.instagram.android";
		// Once the package manager resolves an image send to that package, the next share intent
		// is addressed to it directly.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), insta);
		tap(R.id.but_insta);
		assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
	}

	@Test
	public void vkSignsInThenShowsShareDialog() {
		playRound();
		// The first tap signs in, then the dialog shows the share text.
		tap(R.id.but_vk);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(activity.mSceneEnd.mShareString));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		idle(16);
		// A second tap after dismissal reuses the session and shows the dialog again.
		activity.findViewById(R.id.but_vk).performClick();
		idle(16);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		activity.mSharer.shareVk("Hole", "text", "#energy", "https://example.com/energy",
				Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		idle(16);
		// The dialog message ends with a newline, the link title, a space and the link, which
		// shows how shareVk passes title and link on.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("\nHole https://example.com/energy"));
	}

	@Test
	public void otherShareSendsPictureAndText() {
		playRound();
		tap(R.id.but_othere);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(activity.mSceneEnd.mShareString));
	}

	@Test
	public void twitterWithoutAppOpensWebIntentWithEscapedHash() {
		launch();
		// Both overloads, with and without a picture, must open the same web intent when no app
		// handles them.
		activity.mSharer.shareTwitter("Hole", "text", "#energy", "url");
		activity.mSharer.shareTwitter("Hole", "text", "#energy", "url",
				Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// getNextStartedActivity removes each intent it returns, so the loop reads the two started
		// intents in order.
		for (int i = 0; i < 2; i++) {
			Intent web = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			// In the query, spaces become %20 and the hash sign %23.
			assertEquals("https://twitter.com/intent/tweet?text=Hole%20text%20%23energy%20url",
					web.getData().toString());
		}
	}

	@Test
	public void backAndResetNavigateAndAskForInterstitial() throws Exception {
		playRound();
		tap(R.id.but_reset);
		assertEquals(0, scene());
		tap(R.id.give_energy);
		tap(R.id.anim_obj);
		// Back while the flow runs stops it and shows the result; a second back returns to start.
		tap(R.id.starter);
		back();
		assertFalse(activity.mSceneGame.isFlowOn);
		assertEquals(2, scene());
		back();
		assertEquals(0, scene());
		tap(R.id.take_energy);
		tap(R.id.inanim_obj);
		idle(1200);

		InterstitialAd ad = field(activity.mAdLoader, "mInterstitial");
		// The wrapper counts closes and still calls the listener the activity set, so its reload
		// runs and isLoaded is true afterwards.
		final AdListener reload = field(ad, "mAdListener");
		final int[] closed = { 0 };
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				closed[0]++;
				reload.onAdClosed();
			}
		});
		// Back from the game scene with no flow run returns to start; the interstitial is shown
		// later, not at once.
		back();
		assertEquals(0, scene());
		// With back's own 16 ms, 976 ms pass with no close; the next 64 ms bring the total to 1040
		// ms and exactly one close.
		idle(960);
		assertEquals(0, closed[0]);
		idle(64);
		assertEquals(1, closed[0]);
		assertTrue(ad.isLoaded());

		// The menu key is consumed; back on the start scene then finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseHidesSceneResumeShowsItDestroyReleasesSounds() throws Exception {
		launch();
		controller.pause();
		// Pause clears the hole animation and resume reattaches the same object.
		assertNull(activity.mSceneStart.mHole.getAnimation());
		controller.resume();
		assertSame(activity.mSceneStart.mHoleAnim, activity.mSceneStart.mHole.getAnimation());
		tap(R.id.give_energy);
		// Choosing give first loads the sounds, so destroy has players to release.
		controller.pause().stop().destroy();
		assertNull(field(activity.mSoundManager, "sounds"));
		assertTrue(activity.isDestroyed);
	}

	@Test
	public void screenShotTakerSkipsUnlaidViewsAndRestoresHiddenElements() {
		launch();
		ScreenShotTaker taker = new ScreenShotTaker();
		// A view never laid out has no size, so no shot is taken.
		assertNull(taker.takeViewScreenShot(new View(activity)));
		LinearLayout layout = new LinearLayout(activity);
		TextView hidden = new TextView(activity);
		hidden.setId(R.id.result_view_share);
		layout.addView(hidden);
		// Laying the layout out at 100 by 80 gives it a size; the shot then comes out at the
		// requested 50 by 40.
		layout.layout(0, 0, 100, 80);
		Bitmap shot = taker.takeScreenShotWithoutElements(layout, new Integer[] { R.id.result_view_share }, 50, 40);
		assertEquals(50, shot.getWidth());
		assertEquals(40, shot.getHeight());
		// The element hidden for the shot must be drawable again afterwards.
		assertFalse(hidden.willNotDraw());
	}
}
