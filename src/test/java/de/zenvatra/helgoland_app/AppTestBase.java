package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.zenvatra.common.utils.ActivityType;
import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.general.Constants;
import de.zenvatra.helgoland_app.general.StartActivity;

/**
 * Starts the app as Android would and walks it on: each step takes the intent that the current
 * screen started and builds that activity. Without a server the bundled assets fill the database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void resetAppState() {
		Helper.resetLastMainCategory();
		Helper.resetLastSubCategory();
		Helper.resetLastPlace();
		Helper.setLastActivityType(ActivityType.Undefined);
		// a closed port on this machine unless a run names its server: no server answers
		Constants.baseUrl = System.getProperty("helgoland.baseUrl", "http://127.0.0.1:9");
	}

	@After
	public void destroyActivities() {
		idle();
		for (ActivityController<?> controller : controllers) {
			controller.pause().stop().destroy();
		}
	}

	/** Launches the launcher activity, waits for the data load and returns the category overview. */
	protected CategoryActivity startApp() throws InterruptedException {
		StartActivity start = build(StartActivity.class, new Intent());
		for (int i = 0; i < 400 && shadowOf(start).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			idle();
		}
		return next(start, CategoryActivity.class);
	}

	protected <T extends Activity> T build(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** Builds the activity that {@code from} started last; it must be of class {@code cls}. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return build(cls, intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <V extends View> List<V> find(View root, Class<V> type) {
		List<V> result = new ArrayList<>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				result.addAll(find(group.getChildAt(i), type));
			}
		}
		return result;
	}

	protected static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/** The texts of all text views on the screen, in layout order. */
	protected static List<String> texts(Activity activity) {
		List<String> result = new ArrayList<>();
		for (TextView view : find(content(activity), TextView.class)) {
			result.add(view.getText().toString());
		}
		return result;
	}

	protected static TextView textView(Activity activity, String text) {
		for (TextView view : find(content(activity), TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no view with text " + text + " in " + texts(activity));
	}

	/** Taps the title row's back button, the first image button on the screen. */
	protected static void back(Activity activity) {
		find(content(activity), ImageButton.class).get(0).performClick();
		idle();
	}

	protected static void tap(Activity activity, String text) {
		textView(activity, text).performClick();
		idle();
	}
}
