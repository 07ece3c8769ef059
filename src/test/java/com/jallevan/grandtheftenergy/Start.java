package com.jallevan.grandtheftenergy;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric, the Android host here, launches the activity as Android does, and the
 * window is written to target/screenshot.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		// The start scene's animations repeat: frames are run by hand, in 16 ms slices.
		ShadowChoreographer.setPaused(true);
		SceneControllerActivity activity = Robolectric.buildActivity(SceneControllerActivity.class)
				.setup().get();
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap picture = new ScreenShotTaker().takeViewScreenShot(decor);
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
