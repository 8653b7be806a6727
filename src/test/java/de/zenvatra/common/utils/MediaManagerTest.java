/*
 * Checks that calculateBestHeightForImageGivenASpecificWidth scales each asset image to the given
 * width while keeping its own aspect ratio. The helper builds the arguments from the Robolectric
 * application and passes a blank 10 by 10 bitmap as the fallback drawable.
 */
package de.zenvatra.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

	private static int height(String imageName, int width) {
		Application app = RuntimeEnvironment.getApplication();
		AssetManager assets = app.getAssets();
		Drawable fallback = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		return MediaManager.calculateBestHeightForImageGivenASpecificWidth(assets, "helgoland_app", imageName, fallback,
				width, app.getFileStreamPath(imageName), new String[0], app.getResources(), "", 0);
	}

	@Test
	public void eachImageKeepsItsOwnAspectRatioAtTheSameWidth() {
		// banner_hoch.png is 480 x 80, lange_anna_1.png 320 x 200
		assertEquals(80, height("banner_hoch.png", 480));
		// 480 / 320 = 1.5, and 200 × 1.5 = 300. The banner is already 480 wide, so its height
		// stays 80.
		assertEquals(300, height("lange_anna_1.png", 480));
	}
}
