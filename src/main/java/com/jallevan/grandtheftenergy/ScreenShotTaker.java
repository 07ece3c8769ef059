/*
 * Renders a view into an ARGB_8888 bitmap by drawing it onto a canvas of the view's current size.
 * It can also hide chosen child views while drawing and scale the result to a requested size.
 */
package com.jallevan.grandtheftenergy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShotTaker {
	public static int LANDSCAPE_DEFAULT_SCR_WIDTH = 600;
	public static int LANDSCAPE_DEFAULT_SCR_HEIGHT = 380;
	
	public static int PORTRAIT_DEFAULT_SCR_WIDTH = 240;
	public static int PORTRAIT_DEFAULT_SCR_HEIGHT = 240;
	
	public Bitmap takeViewScreenShot(View v) {
		if (v != null) {
			int width = v.getWidth();
			int height = v.getHeight();
			// A view that is not laid out has zero width or height, so null is returned instead of
			// creating a bitmap.
			if (width != 0 && height != 0) {
				Bitmap b = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				v.draw(c);
				return b;
			}
		}
		return null;
	}
	
	public Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds){
		return takeScreenShotWithoutElements(v, elementsIds, 0, 0);
	}
	
	public Bitmap takeScreenShotWithoutElements(View v, Integer[] elementsIds, int newWidth, int newHeight){
		View tempEls[] = new View[elementsIds.length];
		// Every id must resolve to a view inside v, or the setWillNotDraw call fails on null.
		for (int i = 0; i < elementsIds.length; i++) {
			View invisible = v.findViewById(elementsIds[i]);
			tempEls[i] = invisible;
			invisible.setWillNotDraw(true);
		}

		Bitmap result = takeViewScreenShot(v);
		
		// the view may not be laid out yet, in which case there is nothing to scale
		if (result != null && newWidth != 0 && newHeight != 0){
			Bitmap rescaled = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
			// Only the scaled copy is returned, so the full-size bitmap is freed here.
			result.recycle();
			result = rescaled;
		}

		// Each hidden view draws again after the capture, whether or not one was taken.
		for (int i = 0; i < tempEls.length; i++) {
			
			tempEls[i].setWillNotDraw(false);
		}
		return result;
	}
}
