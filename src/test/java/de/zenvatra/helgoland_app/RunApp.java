package de.zenvatra.helgoland_app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import de.zenvatra.helgoland_app.category.CategoryActivity;

/**
 * The start command (not part of the test run): launches the app under Robolectric, waits for the
 * data load on a 1080 x 1920 phone screen, prints the texts of the category overview and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		CategoryActivity overview = startApp();
		Thread.sleep(500);
		idle();
		System.out.println("Screen: " + overview.getClass().getSimpleName());
		for (String text : texts(overview)) {
			System.out.println("  " + text);
		}
		View screen = overview.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
