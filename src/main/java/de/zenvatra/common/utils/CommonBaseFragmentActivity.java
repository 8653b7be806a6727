/*
 * Base activity for a category and place browser. It builds its screens in code as nested
 * LinearLayout, ScrollView and TableLayout views filled from a DataAccessService, and it routes
 * clicks between the activity classes a subclass plugs into its protected fields. Navigation state
 * lives in static fields of Helper (last main and sub category, last place, last activity type).
 * The layout builders write that state, and the back and menu handlers read it to decide where to
 * go. Banners are picked per screen orientation and memoized in two static maps, so one banner and
 * its drawable are reused across activities of the process.
 */
package de.zenvatra.common.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import de.zenvatra.common.R;
import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Place;
import de.zenvatra.common.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses must fill in the activity classes and resource ids below and implement
 * handleBackClick and handleClick, which the generated back buttons and rows call.
 */
public abstract class CommonBaseFragmentActivity extends FragmentActivity {
	/**
	 * Scheme prefixes checked by the banner and homepage click handlers; a link that starts with
	 * neither gets HTTP prepended.
	 */
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	/**
	 * Target activities for navigation; each is the component class of an explicit Intent, so the
	 * subclass must set it before the matching navigation runs.
	 */
	protected Class mapActivity;
	protected Class categoryActivity;
	protected Class listMainCategoryItemsActivity;
	protected Class listSubCategoryItemsActivity;
	protected Class placeActivity;
	protected Class aboutActivity;
	protected Class distanceSearchActivity;
	protected Class eventsActivity;

	protected int mainMenuText;
	/**
	 * Menu item ids compared in onOptionsItemSelected in the order main, map, about, search,
	 * events; ids left at their default 0 would all match an item whose id is 0, and the main
	 * branch would be taken.
	 */
	protected int menuId;
	protected int menuMainId;
	protected int menuMapId;
	protected int menuAboutId;
	protected int menuSearchId;
	protected int menuEventsId;
	/**
	 * Resource ids resolved through getResources(): colors via getColor, drawables via
	 * getDrawable, and paddingPlaceText via getDimensionPixelSize. The header and back-button
	 * drawables must be BitmapDrawables because the title rows cast them to rescale the bitmap.
	 */
	protected int darkGrey;
	protected int backbuttonForTitleRow;
	protected int headerForTitleRow;
	protected int textColorForTitleRow;
	protected int paddingPlaceText;
	/**
	 * Passed to setTextSize(float) on the place detail TextViews, so it is read as scaled pixels.
	 */
	protected float sizePlaceText;
	protected int backgroundColorForCirclePageIndicator;
	protected int categoryButtonBackground;
	protected int categoryRightArrow;
	protected int defaultImageId;

	/**
	 * appPrefix, packageName and expansionFileMainVersion are handed unchanged to every
	 * MediaManager image load and to ImageAdapter.
	 */
	protected String appPrefix;
	protected String packageName = "";
	protected int expansionFileMainVersion = 0;

	/**
	 * The layout builders open this read-only on demand and set it back to null after closing it;
	 * onResume and onPause reopen or close it only while it is still non-null.
	 */
	private DataAccessService dataAccessService;

	/**
	 * Static, so shared by every instance in the process. banners maps the orientation type ("1"
	 * portrait, "2" landscape) to the first banner whose image was found, and bannerDrawables maps
	 * a banner id to its loaded drawable.
	 */
	private static HashMap<String, Banner> banners = new HashMap<>();
	private static HashMap<String, Drawable> bannerDrawables = new HashMap<>();

	/**
	 * Each recognised menu item starts its target activity with FLAG_ACTIVITY_CLEAR_TOP, finishes
	 * this one and returns true; any other item falls through to the framework. The main item goes
	 * back to the deepest remembered list: the sub-category list if Helper holds a sub-category
	 * id, else the main-category list if a main-category id is stored, else the top category
	 * screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;

		if (item.getItemId() == menuMainId) {
			if (Helper.lastSubCategoryId.length() > 0) {
				Intent intent = new Intent(this, listSubCategoryItemsActivity);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putString("subCat", Helper.lastSubCategoryId);
				b.putString("subCatText", Helper.lastSubCategoryText);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			} else if (Helper.lastMainCategoryId.length() > 0) {
				Intent intent = new Intent(this, listMainCategoryItemsActivity);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putString("mainCat", Helper.lastSubCategoryId);
				b.putString("mainCatText", Helper.lastSubCategoryText);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, categoryActivity);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			ret = true;
		} else if (item.getItemId() == menuMapId) {
			Intent intent = new Intent(this, mapActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			ret = true;
		} else if (item.getItemId() == menuAboutId) {
			Intent intent = new Intent(this, aboutActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			ret = true;
		} else if (item.getItemId() == menuSearchId) {
			Intent intent = new Intent(this, distanceSearchActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			ret = true;
		} else if (item.getItemId() == menuEventsId) {
			Intent intent = new Intent(this, eventsActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Loads the banner image scaled to the full display width and caches it in bannerDrawables
	 * under the banner id, so later screens can use the three-argument overload. It then appends a
	 * clickable ImageButton that shows the image as its background.
	 */
	public void addBannerRow(DataAccessService dataAccessService,
							 Context context, LinearLayout layout, Banner aBanner) {
		final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		// The defaultImageId drawable is handed in as the fallback; the remaining arguments tell
		// MediaManager where the image may be stored.
		Drawable d = MediaManager.loadImageOrDefaultImage(getAssets(),
				appPrefix, aBanner.getImageName(), getResources()
						.getDrawable(defaultImageId), FULL_WIDTH_IN_PX, null,
				getFileStreamPath(aBanner.getImageName()),
				Helper.listOfInternalStoredImages, getResources(), packageName,
				expansionFileMainVersion);

		bannerDrawables.put(aBanner.getId(), d);

		ImageButton imageButton = new ImageButton(this);
		// setBackground exists only from API 16 (Jelly Bean); older devices go through the
		// deprecated setBackgroundDrawable, and the same split recurs below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageButton.setBackground(d);
		} else {
			imageButton.setBackgroundDrawable(d);
		}
		imageButton.setMaxWidth(FULL_WIDTH_IN_PX);
		imageButton.setPadding(10, 0, 0, 10);

		addBannerClickListener(imageButton, aBanner);

		layout.addView(imageButton);
	}

	/**
	 * Builds the same row as the loading overload but takes an already loaded drawable; it is used
	 * on a bannerDrawables hit, so no image is read from storage.
	 */
	public void addBannerRow(LinearLayout layout, Banner aBanner, Drawable d) {
		final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		ImageButton imageButton = new ImageButton(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageButton.setBackground(d);
		} else {
			imageButton.setBackgroundDrawable(d);
		}
		imageButton.setMaxWidth(FULL_WIDTH_IN_PX);
		imageButton.setPadding(10, 0, 0, 10);

		addBannerClickListener(imageButton, aBanner);
		layout.addView(imageButton);
	}

	/**
	 * Returns null when Helper says no banner should be shown now. Otherwise it picks the type
	 * from orientation: portrait gives "1" and landscape "2". For an undefined orientation it
	 * compares display pixels, e.g. 1080×1920 gives "1", and a square display leaves the type
	 * null.
	 */
	public Banner getRandomBannerIfAvailable(DataAccessService dataAccessService) {
		if (Helper.shouldBannerBeShowed()) {

			String bannerType = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				bannerType = "1";
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				bannerType = "2";
			} else {
				final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
						.getDisplayMetrics().widthPixels;
				final int FULL_HEIGHT_IN_PX = getApplicationContext().getResources()
						.getDisplayMetrics().heightPixels;

				if(FULL_HEIGHT_IN_PX > FULL_WIDTH_IN_PX) {
					bannerType = "1";
				} else if (FULL_HEIGHT_IN_PX < FULL_WIDTH_IN_PX) {
					bannerType = "2";
				}
			}

			// The first hit per type is kept for the life of the process, so the same banner
			// repeats on every screen with that orientation. Only banners whose image is found in
			// internal storage or assets are cached and returned; a banner without its image
			// yields null, and the next call queries the database again.
			Banner aBanner = banners.get(bannerType);
			if (aBanner != null) {
				Log.i("step-4.7", "hit chache");
				return aBanner;
			} else {
				Log.i("step-4.7", "miss chache");
				aBanner = dataAccessService.getRandomBanner(bannerType);
				if (aBanner != null) {
					boolean isAvailable = MediaManager.isMediaStored(appPrefix, aBanner.getImageName(), Helper.listOfInternalStoredImages);
					if(!isAvailable) {
						isAvailable = MediaManager.isMediaPartOfAsset(getAssets(), aBanner.getImageName());
					}

					if(isAvailable) {
						banners.put(bannerType, aBanner);
						return aBanner;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Works like addBannerRow but puts the loaded image on an existing button instead of a new
	 * row, and does not store it in bannerDrawables.
	 */
	public void addBannerToImageButton(DataAccessService dataAccessService, Context context,
								 ImageButton button, Banner aBanner) {
		final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		Drawable d = MediaManager.loadImageOrDefaultImage(getAssets(), appPrefix,
				aBanner.getImageName(), getResources().getDrawable(defaultImageId),
				FULL_WIDTH_IN_PX, null,
				getFileStreamPath(aBanner.getImageName()),
				Helper.listOfInternalStoredImages, getResources(), packageName,
				expansionFileMainVersion);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackground(d);
		} else {
			button.setBackgroundDrawable(d);
		}
		addBannerClickListener(button, aBanner);
	}

	/**
	 * On click, builds an ACTION_VIEW intent from the banner link with FLAG_ACTIVITY_NEW_TASK.
	 */
	private void addBannerClickListener(ImageButton button, final Banner aBanner) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = aBanner.getLink();
				if (!url.startsWith(HTTP)
						&& !url.startsWith(HTTPS)) {
					url = HTTP + url;
				}

				// The greedy pattern removes everything from the first '(' to the last ')', e.g.
				// "shop (info) x" becomes "shop  x" with both spaces kept. A link that contains
				// only one of the brackets is left as is.
				if (url.contains("(") && url.contains(")")) {
					url = url.replaceAll("\\(.*\\)","");
				}

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/**
	 * Called by the back ImageButton that addTitleRowWitBackButton creates.
	 */
	public abstract void handleBackClick();

	/**
	 * Adds a full-width, centred title exactly 100 pixels high. Its background is the header
	 * bitmap rescaled to display width × 100, e.g. 1080×100 on a 1080-pixel-wide display.
	 */
	public void addTitleRow(LinearLayout layout, String text) {
		final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		final TextView title = new TextView(this);

		title.setText(text);
		LinearLayout.LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(titleLayoutParams);
		title.setTextIsSelectable(false);
		title.setTextSize(20);
		title.setHeight(100);
		title.setMinHeight(100);
		title.setMaxHeight(100);
		title.setTextColor(getResources().getColor(textColorForTitleRow));

		Drawable drawable = getResources().getDrawable(headerForTitleRow);
		// The cast requires headerForTitleRow to resolve to a BitmapDrawable; any other drawable
		// type throws ClassCastException here.
		Drawable d = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(((BitmapDrawable) drawable)
								.getBitmap(), FULL_WIDTH_IN_PX, 100, true));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			title.setBackground(d);
		} else {
			title.setBackgroundDrawable(d);
		}
		title.setGravity(Gravity.CENTER);

		layout.addView(title);
	}

	/**
	 * Builds a one-row table. The row holds a back button whose bitmap is scaled to 150×100 and
	 * which calls handleBackClick, then a title TextView fixed to the remaining width (e.g. 1080 -
	 * 150 = 930 pixels) and 100 pixels high.
	 */
	public void addTitleRowWitBackButton(LinearLayout layout, String text) {
		final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;

		TableLayout tableLayout = new TableLayout(this);
		LinearLayout.LayoutParams okatTableLayoutLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tableLayout.setLayoutParams(okatTableLayoutLayoutParams);
		tableLayout.setPadding(0, 0, 0, 0);

		TableRow row = new TableRow(this);
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		row.setPadding(0, 0, 0, 0);
		row.setLayoutParams(rowLayoutParams);

		ImageButton imageButton = new ImageButton(this);
		Drawable drawable = getResources().getDrawable(backbuttonForTitleRow);
		Drawable d = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(((BitmapDrawable) drawable)
						.getBitmap(), 150, 100, true));
		imageButton.setImageDrawable(d);
		imageButton.setPadding(0, 0, 0, 0);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackClick();
			}
		});

		TextView textButton = new TextView(this);
		textButton.setTextIsSelectable(false);
		Drawable drawable2 = getResources().getDrawable(headerForTitleRow);
		// The header bitmap is shrunk to 10 pixels high; as a background it is stretched to the
		// view's 100-pixel height.
		Drawable d2 = new BitmapDrawable(getResources(),
				Bitmap.createScaledBitmap(((BitmapDrawable) drawable2)
						.getBitmap(), FULL_WIDTH_IN_PX - 150, 10, true));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textButton.setBackground(d2);
		} else {
			textButton.setBackgroundDrawable(d2);
		}

		textButton.setText(text);
		textButton.setTextColor(getResources().getColor(textColorForTitleRow));
		textButton.setMinHeight(100);
		textButton.setMaxHeight(100);
		textButton.setHeight(100);
		textButton.setMinWidth(FULL_WIDTH_IN_PX - 150);
		textButton.setMaxWidth(FULL_WIDTH_IN_PX - 150);
		textButton.setWidth(FULL_WIDTH_IN_PX - 150);
		textButton.setTextSize(20);
		// With no gravity set, the top padding of 20 is what moves the text down from the top
		// edge.
		textButton.setPadding(10, 20, 0, 0);

		row.addView(imageButton);
		row.addView(textButton);
		tableLayout.addView(row);
		layout.addView(tableLayout);
	}

	/**
	 * Called with the row's text, id and place flag when its text or arrow button is tapped; the
	 * handleClick... helpers below take the same arguments plus a context.
	 */
	public abstract void handleClick(String text, String id, boolean isPlace);

	/**
	 * Short form that always uses the truncated, fixed-font layout (allDetails false).
	 */
	public void addRow(TableLayout okatTableLayout, String thumbname,
					   String text, String id, boolean place) {
		addRow(okatTableLayout, thumbname, text, id, place, false);
	}

	/**
	 * Loads a row thumbnail off the UI thread and sets it as the button background once done; a
	 * null image name is replaced by "default_icon.png".
	 */
	protected class AddRowImageTask extends AsyncTask<String, Integer, Drawable> {
		ImageButton view;
		String imagename;

		public AddRowImageTask(ImageButton view, String imagename) {
			this.view = view;
			if (imagename != null) {
				this.imagename = imagename;
			} else {
				this.imagename = "default_icon.png";
			}
		}

		/**
		 * Requests the image at 160×100 with the defaultImageId drawable as fallback; the params
		 * argument is never read.
		 */
		protected Drawable doInBackground(String... params) {
			return MediaManager
					.loadImageOrDefaultImage(getAssets(), appPrefix, imagename,
							getResources().getDrawable(defaultImageId), 160,
							100, getFileStreamPath(imagename),
							Helper.listOfInternalStoredImages, getResources(),
							packageName, expansionFileMainVersion);
		}

		/**
		 * Runs on the UI thread; a null result keeps the categoryButtonBackground that addRow set.
		 */
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(result);
				} else {
					view.setBackgroundDrawable(result);
				}
			}
		}

	}

	/**
	 * Appends one table row made of a thumbnail button, a text button and an arrow button. The
	 * text and arrow buttons both call handleClick with the same text, id and place flag; the
	 * thumbnail has no click listener.
	 */
	public void addRow(TableLayout okatTableLayout, String thumbname,
					   final String text, final String id, final boolean place,
					   boolean allDetails) {
		final int FULL_WIDTH_IN_PX;

		TableRow row = new TableRow(this);
		LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		row.setPadding(0, 0, 0, 1);
		row.setLayoutParams(rowLayoutParams);

		ImageButton imageButton = new ImageButton(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			imageButton.setBackground(getResources().getDrawable(
					categoryButtonBackground));
		} else {
			imageButton.setBackgroundDrawable(getResources().getDrawable(
					categoryButtonBackground));
		}

		// THREAD_POOL_EXECUTOR lets many rows load thumbnails in parallel instead of queueing them
		// on AsyncTask's serial default executor. Passing a null varargs array works because
		// doInBackground ignores params.
		new AddRowImageTask(imageButton, thumbname).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);

		AutoResizeTextButton textButton = new AutoResizeTextButton(this);
		FULL_WIDTH_IN_PX = getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			textButton.setBackground(getResources().getDrawable(
					categoryButtonBackground));
		} else {
			textButton.setBackgroundDrawable(getResources().getDrawable(
					categoryButtonBackground));
		}

		// With allDetails, the full text is kept and AutoResizeTextButton shrinks it between sizes
		// 40 and 8. Otherwise the text is cut and drawn in RobotoCondensed-Bold at 40 pixels.
		// Either way the text width is display width - 240, leaving room for the thumbnail and the
		// 80-pixel arrow, e.g. 1080 gives 840.
		if (allDetails) {
			textButton.setText(text);
			textButton.setMinHeight(100);
			textButton.setMinWidth(FULL_WIDTH_IN_PX - 240);
			textButton.setMaxHeight(100);
			textButton.setMaxWidth(FULL_WIDTH_IN_PX - 240);

			textButton.setMinTextSize(8F);
			textButton.setTextSize(40F);
			textButton.setMaxTextSize(40F);
			textButton.resizeText();
			textButton.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			// The typeface is created from assets on every call, and createFromAsset throws if the
			// font file is not under assets/fonts.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(),
					"fonts/RobotoCondensed-Bold.ttf");

			// Text longer than 25 characters keeps its first 22 plus "...", so the result is
			// exactly 25 characters; a 30-character name, for instance, loses its last 8.
			if (text.length() > 25) {
				textButton.setText(text.substring(0, 22) + "...");
			} else {
				textButton.setText(text);
			}
			textButton.setMinHeight(100);
			textButton.setMinWidth(FULL_WIDTH_IN_PX - 240);
			textButton.setMaxHeight(100);
			textButton.setMaxWidth(FULL_WIDTH_IN_PX - 240);
			textButton.setTypeface(myTypeface);
			textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40f);
			textButton.setMinTextSize(40f);
			textButton.setMaxTextSize(60f);
			textButton.setGravity(Gravity.CENTER_VERTICAL);
		}
		textButton.setPadding(10, 0, 0, 10);
		textButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(text, id, place);
			}
		});

		ImageButton arrowButton = new ImageButton(this);
		arrowButton.setImageDrawable(getResources().getDrawable(
				categoryRightArrow));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			arrowButton.setBackground(getResources().getDrawable(
					categoryButtonBackground));
		} else {
			arrowButton.setBackgroundDrawable(getResources().getDrawable(
					categoryButtonBackground));
		}
		// The arrow is fixed to 80×100 pixels, matching the 100-pixel row height of the text
		// button.
		arrowButton.setMinimumHeight(100);
		arrowButton.setMaxHeight(100);
		arrowButton.setMinimumWidth(80);
		arrowButton.setMaxWidth(80);
		arrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(text, id, place);
			}
		});

		row.addView(imageButton);
		row.addView(textButton);
		row.addView(arrowButton);
		okatTableLayout.addView(row);
	}

	/**
	 * Builds the place detail screen for the "placeId" extra: a title row with back button, then
	 * the images and each non-empty contact field as its own padded TextView in a scrolling
	 * column. The starting intent must carry extras, since b.get is called without a null check. A
	 * missing placeId yields only the title row.
	 */
	protected LinearLayout createPlaceLayout(final Context placeActivityContext) {
		// permitAll lifts the StrictMode thread policy so the synchronous database and image reads
		// below may run on the UI thread without policy violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		LinearLayout placeLayout = new LinearLayout(this);

		Bundle b = getIntent().getExtras();
		String placeId = (String) b.get("placeId");
		LinearLayout.LayoutParams linLayoutParams;

		ScrollView scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(scrollLayoutParams);

		linLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		placeLayout.setOrientation(LinearLayout.VERTICAL);
		placeLayout.setLayoutParams(linLayoutParams);

		int padding = getApplicationContext().getResources()
				.getDimensionPixelSize(paddingPlaceText);

		placeLayout.setPadding(0, 0, 0, 0);

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(linLayoutParams);
		// The title is added to placeLayout before the scroll view, so it stays fixed above the
		// scrolling content.
		addTitleRowWitBackButton(placeLayout, "Informationen");

		if (placeId != null) {
			final int FULL_WIDTH_IN_PX = getApplicationContext().getResources()
					.getDisplayMetrics().widthPixels;

			if (dataAccessService == null) {
				dataAccessService = new DataAccessService(this);
				dataAccessService.openReadOnly();
			}

			LinearLayout imageLayout = new LinearLayout(this);
			ImageView image = new ImageView(getApplicationContext());

			Place aPlace = dataAccessService.getPlaceById(placeId);

			if (aPlace.getImageSize() > 0) {
				// full width, height scaled by the 160:100 aspect ratio
				int width = FULL_WIDTH_IN_PX;
				// A 1080-pixel-wide display gives ratio 6.75 and a height of 675 pixels.
				double ratio = (double) FULL_WIDTH_IN_PX / 160;
				int height = (int) (100 * ratio);
				// With several images, the tap-to-advance ImageSwitcher goes straight into
				// placeLayout above the scroll view. A single image instead goes inside
				// contentLayout and scrolls with the text.
				if (aPlace.getImageSize() > 1) {
					addClickingImageSwitcher(placeLayout, FULL_WIDTH_IN_PX,
							aPlace, width, height);
					placeLayout.addView(imageLayout);
				} else {
					String[] fileList = Helper.listOfInternalStoredImages;
					Drawable d = MediaManager.loadImageOrDefaultImage(
							getAssets(), appPrefix,
							aPlace.getImagenames()[0], getResources()
									.getDrawable(defaultImageId), width,
							height, getFileStreamPath(aPlace
									.getImagenames()[0]), fileList,
							getResources(), packageName,
							expansionFileMainVersion);

					image.setImageDrawable(d);
					contentLayout.addView(image);
				}
			}

			if (aPlace.getCompany() != null && aPlace.getCompany().isEmpty() == false) {
				TextView title = new TextView(this);
				title.setText(aPlace.getCompany() + "\n");
				title.setTypeface(null, Typeface.BOLD);
				title.setPadding(padding, padding, padding, padding);
				contentLayout.addView(title);
			}

			if (aPlace.getDescription() != null && aPlace.getDescription().isEmpty() == false) {
				TextView desc = new TextView(this);
				desc.setText(aPlace.getDescription() + "\n");
				desc.setTextSize(sizePlaceText);
				desc.setPadding(padding, padding, padding, padding);
				contentLayout.addView(desc);
			}

			// Builds "first last, street zip place" with concatenateStrings, which drops
			// separators around missing parts. For example, no name and no zip gives just "street
			// place".
			String adressName = concatenateStrings(aPlace.getPreName(), aPlace.getLastName(), " ");
			String adressPlace = concatenateStrings(aPlace.getStreet(), aPlace.getZip(), " ");
			adressPlace = concatenateStrings(adressPlace, aPlace.getPlace(), " ");
			String fullAdress = concatenateStrings(adressName, adressPlace, ", ");
			if (fullAdress.isEmpty() == false) {
				TextView adress = new TextView(this);
				adress.setText(fullAdress);
				adress.setTextSize(sizePlaceText);
				adress.setPadding(padding, padding, padding, padding);
				contentLayout.addView(adress);
			}


			if (aPlace.getPhone() != null && aPlace.getPhone().isEmpty() == false) {
				TextView phone = new TextView(this);
				phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				// Every slash is removed before the PHONE_NUMBERS auto-link mask scans the text,
				// e.g. "0123/456" becomes "0123456".
				phone.setText("Telefon: "
						+ aPlace.getPhone().replaceAll("/", ""));
				phone.setTextSize(sizePlaceText);
				phone.setPadding(padding, padding, padding, padding);
				contentLayout.addView(phone);
			}

			if (aPlace.getMobilPhone() != null && aPlace.getMobilPhone().isEmpty() == false) {
				TextView mob = new TextView(this);
				mob.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				mob.setText("Mobile: "
						+ aPlace.getMobilPhone().replaceAll("/", ""));
				mob.setTextSize(sizePlaceText);
				mob.setPadding(padding, padding, padding, padding);
				contentLayout.addView(mob);
			}

			if (aPlace.getFax() != null && aPlace.getFax().length() > 0) {
				TextView fax = new TextView(this);
				fax.setText("Fax: " + aPlace.getFax());
				fax.setTextSize(sizePlaceText);
				fax.setPadding(padding, padding, padding, padding);
				contentLayout.addView(fax);
			}

			if (aPlace.getMail() != null && aPlace.getMail().length() > 0) {
				// Any exception from the default touch handling of the auto-linked address is
				// swallowed, and false is returned so the event is reported as not consumed.
				TextView mail = new TextView(this) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						try {
							super.onTouchEvent(event);
						} catch (Exception ex) {
						}

						return false;
					}
				};
				mail.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);

				mail.setText("Mail: " + aPlace.getMail());
				mail.setTextSize(sizePlaceText);
				mail.setPadding(padding, padding, padding, padding);
				contentLayout.addView(mail);
			}

			// Homepage and Facebook values may hold several links; addLinktoUrl writes one
			// TextView per part.
			if (aPlace.getHomepage() != null && aPlace.getHomepage().length() > 0) {
				addLinktoUrl(padding, contentLayout, aPlace.getHomepage());
			}

			if (aPlace.getFacebook() != null && aPlace.getFacebook().length() > 0) {
				addLinktoUrl(padding, contentLayout, aPlace.getFacebook());
			}

			// Map links appear only when a latitude is stored; the URI is "geo:<lat>,<lng>" built
			// from the stored strings as they are.
			if (aPlace.getLat() != null && aPlace.getLat().length() > 0) {
				TextView externalMapLink = new TextView(this);
				final String link = "geo:" + aPlace.getLat() + ","
						+ aPlace.getLng();
				externalMapLink.setText(getText(R.string.openexternalmap));
				externalMapLink.setTextColor(Color.BLUE);
				externalMapLink.setTextSize(sizePlaceText);
				externalMapLink
						.setMovementMethod(LinkMovementMethod.getInstance());
				externalMapLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chooser lets the user pick which installed app handles the geo: URI.
						// NEW_TASK is set on both intents because the chooser is started from the
						// application context, not the activity.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Intent newInt = Intent.createChooser(intent,
								"Welchen Browser nutzen ?");
						newInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(newInt);
					}
				});
				externalMapLink.setPadding(padding, padding, padding, padding);

				// Internal Map
				TextView mapLink = new TextView(this);
				mapLink.setText(getText(R.string.openinternalmap));
				mapLink.setTextSize(sizePlaceText);
				mapLink.setTextColor(Color.BLUE);
				mapLink.setMovementMethod(LinkMovementMethod.getInstance());
				mapLink.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The internal map opens in this task and the place screen finishes.
						Intent intent = new Intent(placeActivityContext,
								mapActivity);
						startActivity(intent);
						finish();
					}
				});
				mapLink.setPadding(padding, padding, padding, padding);
				contentLayout.addView(mapLink);
				contentLayout.addView(externalMapLink);
			}

			scrollView.addView(contentLayout);
			placeLayout.addView(scrollView);

			// Records the place for back navigation, then closes the database and drops the
			// reference so onResume does not reopen it.
			Helper.setLastPlace(placeId, aPlace.getCompany());
			dataAccessService.close();
			dataAccessService = null;
		}

		return placeLayout;
	}

	/**
	 * Joins two strings with the separator only when both are non-null and non-empty. Otherwise it
	 * returns whichever one is non-empty, or "" when neither is, e.g. ("a", null) gives "a" and
	 * (null, "") gives "".
	 */
	private String concatenateStrings(String in1, String in2, String concat) {
		if(in1 != null && in2 != null && in1.isEmpty() == false && in2.isEmpty() == false) {
			in1 = in1 + concat + in2;
		} else {
			if(in1 == null || in1.isEmpty()) {
				if(in2 == null || in2.isEmpty()) {
					in1 = "";
				} else {
					in1 = in2;
				}
			}
		}
		return in1;
	}

	/**
	 * Shows the first image at full width and the given height and advances on touch; the index
	 * starts at 1 because image 0 is already displayed.
	 */
	private void addClickingImageSwitcher(final LinearLayout placeLayout,
										  int FULL_WIDTH_IN_PX,
										  final Place aPlace, final int width,
										  final int height) {
		final AtomicInteger index = new AtomicInteger(1);
		final ImageSwitcher imageSwitcher = new ImageSwitcher(this);
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				return new ImageView(getApplicationContext());
			}
		});
		imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// next reads the index before it is incremented, so successive taps request 1, 2,
				// ... and the modulo in next wraps them.
				if (aPlace.getImagenames().length > 1) {
					next(v, aPlace, width, height, index, imageSwitcher);
					index.incrementAndGet();
				}

				return false;
			}
		});

		// Passes this context's fileList() as the stored-image list, where other loads pass
		// Helper.listOfInternalStoredImages.
		Drawable d = MediaManager.loadImageOrDefaultImage(getAssets(), appPrefix,
				aPlace.getImagenames()[0], getResources().getDrawable(
						defaultImageId), FULL_WIDTH_IN_PX, height,
				getFileStreamPath(aPlace.getImagenames()[0]), fileList(),
				getResources(), packageName, expansionFileMainVersion);
		imageSwitcher.setImageDrawable(d);
		Toast.makeText(this, "Bild anklicken zum weiterblättern",
				Toast.LENGTH_LONG).show();
		placeLayout.addView(imageSwitcher);
	}

	/**
	 * Builds an alternative gallery: a ViewPager over the first getImageSize() image names, with a
	 * CirclePageIndicator under it. Both go into a vertical imageLayout sized width × height and
	 * tagged "imageLayout".
	 */
	private void addSlidingImageSwitcher(LinearLayout imageLayout, Place aPlace, int width,
										 int height) {
		ViewPager viewPager = new ViewPager(getApplicationContext());
		LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		vpParams.height = height;
		vpParams.width = width;
		vpParams.weight = 1;
		viewPager.setLayoutParams(vpParams);

		// Copies only the first getImageSize() names, so getImagenames() must hold at least that
		// many entries.
		String[] imagesToShow = new String[aPlace.getImageSize()];
		for (int i = 0; i < imagesToShow.length; i++) {
			imagesToShow[i] = aPlace.getImagenames()[i];
		}
		ImageAdapter adapter = new ImageAdapter(getAssets(), this,
				imagesToShow, appPrefix, getResources().getDrawable(
				defaultImageId), getFileStreamPath(aPlace
				.getImagenames()[0]), Helper.listOfInternalStoredImages,
				getResources(), packageName, expansionFileMainVersion);
		viewPager.setAdapter(adapter);

		CirclePageIndicator indicator = new CirclePageIndicator(
				getApplicationContext());
		indicator.setViewPager(viewPager);

		LinearLayout.LayoutParams llImageParams = new LinearLayout.LayoutParams(
				width, height);
		imageLayout.setOrientation(LinearLayout.VERTICAL);
		imageLayout.setPadding(0, 0, 0, 10);
		imageLayout.setLayoutParams(llImageParams);
		imageLayout.addView(viewPager);
		imageLayout.setTag("imageLayout");

		indicator.setPadding(0, 30, 0, 30);

		indicator.setBackgroundColor(getResources().getColor(
				backgroundColorForCirclePageIndicator));
		imageLayout.addView(indicator);
	}

	/**
	 * Loads the image at the wrapped index and swaps it in with slide-in-left and slide-out-right
	 * animations.
	 */
	public void next(View view, Place place, int width, int height,
					 AtomicInteger index, ImageSwitcher imageSwitcher) {
		Animation in = AnimationUtils
				.loadAnimation(this, android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);

		int idx = index.get();
		int numberOfImages = 0;
		// Counts non-empty entries of getImages() across the length of getImagenames(); a count of
		// zero is raised to 1 so the modulo never divides by zero.
		for (int i = 0; i < place.getImagenames().length; i++) {
			if (place.getImages()[i] != null
					&& place.getImages()[i].isEmpty() == false) {
				numberOfImages++;
			}
		}

		if (numberOfImages == 0) {
			numberOfImages = 1;
		}
		// Wraps the index, e.g. with 3 counted images index 3 gives 0 and index 4 gives 1; with
		// one counted image every tap shows index 0.
		if (idx >= numberOfImages) {
			idx = idx % numberOfImages;
		}

		// A null name at the wrapped index skips the update, leaving the previous image on screen.
		if (place.getImagenames()[idx] != null) {
			Drawable d = MediaManager.loadImageOrDefaultImage(getAssets(), appPrefix,
					place.getImagenames()[idx], getResources().getDrawable(
							defaultImageId), width, height,
					getFileStreamPath(place.getImagenames()[idx]), fileList(),
					getResources(), packageName, expansionFileMainVersion);
			imageSwitcher.setImageDrawable(d);
		}
	}

	/**
	 * Builds the top category screen: an optional banner, then one row per main category. It
	 * resets Helper's remembered main category, sub category and place, so later main-menu and
	 * back navigation start from the top.
	 */
	protected LinearLayout createCategoryLayout(
			final Context categoryActivity) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		if (dataAccessService == null) {
			dataAccessService = new DataAccessService(this);
			dataAccessService.openReadOnly();
		}

		LinearLayout okatLayout = new LinearLayout(this);
		LinearLayout.LayoutParams okatLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		okatLayout.setLayoutParams(okatLayoutParams);
		okatLayout.setPadding(0, 0, 0, 0);
		okatLayout.setOrientation(LinearLayout.VERTICAL);
		okatLayout.setBackgroundColor(getResources().getColor(darkGrey));
		ScrollView okatScrollView = new ScrollView(this);
		LinearLayout.LayoutParams okatScrollLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		okatScrollView.setLayoutParams(okatScrollLayoutParams);

		TableLayout okatTableLayout = new TableLayout(this);
		LinearLayout.LayoutParams okatTableLayoutLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		okatTableLayout.setLayoutParams(okatTableLayoutLayoutParams);

		List<Category> okats = dataAccessService.getMainCategories();

		Banner aBanner = getRandomBannerIfAvailable(dataAccessService);
		if (aBanner != null) {
			// Reuses the drawable cached for this banner id if an earlier screen loaded it;
			// otherwise addBannerRow loads and caches it.
			Drawable d = bannerDrawables.get(aBanner.getId());
			if (d != null) {
				addBannerRow(okatLayout, aBanner, d);
			} else {
				addBannerRow(dataAccessService, categoryActivity, okatLayout, aBanner);
			}
		}

		// Rows carry place=false, so handleClick receives category ids from this screen.
		for (Category cat : okats) {
			addRow(okatTableLayout, cat.getThumbname(), cat.getText(),
					cat.getId(), false);
		}

		okatScrollView.addView(okatTableLayout);
		okatLayout.addView(okatScrollView);

		Helper.setLastActivityType(ActivityType.List);
		Helper.resetLastMainCategory();
		Helper.resetLastSubCategory();
		Helper.resetLastPlace();

		dataAccessService.close();
		dataAccessService = null;

		return okatLayout;
	}

	/**
	 * Builds the sub-category list for one main category, creating a fresh database connection on
	 * each call.
	 */
	protected LinearLayout createMainListLayout(Context listMainCategoryItemsActivity) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		dataAccessService = new DataAccessService(this);
		dataAccessService.openReadOnly();
		Bundle b = getIntent().getExtras();
		String catId;
		String catText;

		LinearLayout okatLayout = new LinearLayout(this);
		LinearLayout.LayoutParams okatLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		okatLayout.setLayoutParams(okatLayoutParams);
		okatLayout.setPadding(0, 0, 0, 0);
		okatLayout.setOrientation(LinearLayout.VERTICAL);
		okatLayout.setBackgroundColor(getResources().getColor(darkGrey));

		// The id comes from the "mainCat" extra. It falls back to Helper's remembered main
		// category when there are no extras or the extra is null or empty.
		if (b == null) {
			catId = Helper.lastMainCategoryId;
			catText = Helper.lastMainCategoryText;
		} else {
			catId = b.getString("mainCat");
			catText = b.getString("mainCatText");

			if (catId == null || catId.length() <= 0) {
				catId = Helper.lastMainCategoryId;
				catText = Helper.lastMainCategoryText;
			}
		}

		// A null id leaves only the empty dark background layout.
		if (catId != null) {
			addTitleRowWitBackButton(okatLayout, catText);

			Banner aBanner = getRandomBannerIfAvailable(dataAccessService);
			if (aBanner != null) {
				Drawable d = bannerDrawables.get(aBanner.getId());
				if (d != null) {
					addBannerRow(okatLayout, aBanner, d);
				} else {
					addBannerRow(dataAccessService, listMainCategoryItemsActivity, okatLayout, aBanner);
				}
			}

			ScrollView okatScrollView = new ScrollView(this);
			LinearLayout.LayoutParams okatScrollLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			okatScrollView.setLayoutParams(okatScrollLayoutParams);

			TableLayout okatTableLayout = new TableLayout(this);
			LinearLayout.LayoutParams okatTableLayoutLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			okatTableLayout.setLayoutParams(okatTableLayoutLayoutParams);

			List<Category> cats = dataAccessService
					.getSubCategoriesByMainCategory(catId);
			for (Category cat : cats) {
				addRow(okatTableLayout, cat.getThumbname(), cat.getText(),
						cat.getId(), false);
			}

			okatScrollView.addView(okatTableLayout);
			okatLayout.addView(okatScrollView);

			// Remembers this main category and clears the sub category and place, so back
			// navigation from a deeper screen can return here.
			Helper.setLastActivityType(ActivityType.List);
			Helper.resetLastPlace();
			Helper.resetLastSubCategory();
			Helper.setLastMainCategory(catId, catText);
		}

		dataAccessService.close();
		dataAccessService = null;

		// Logs the current time in milliseconds under the tag "step-end".
		Log.i("step-end", "" + System.currentTimeMillis());
		return okatLayout;
	}

	/**
	 * Builds the list of places in one sub category, resolving the id from "subCat" or from
	 * Helper's remembered sub category, the same way createMainListLayout does.
	 */
	protected LinearLayout createListSubCategoryLayout(Context listSubCategoryItemsActivityContext) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		dataAccessService = new DataAccessService(this);
		dataAccessService.openReadOnly();
		Bundle b = getIntent().getExtras();
		String catId;
		String catText;

		LinearLayout okatLayout = new LinearLayout(this);
		LinearLayout.LayoutParams okatLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		okatLayout.setLayoutParams(okatLayoutParams);
		okatLayout.setPadding(0, 0, 0, 0);
		okatLayout.setOrientation(LinearLayout.VERTICAL);
		okatLayout.setBackgroundColor(getResources().getColor(darkGrey));

		if (b == null) {
			catId = Helper.lastSubCategoryId;
			catText = Helper.lastSubCategoryText;
		} else {
			catId = b.getString("subCat");
			catText = b.getString("subCatText");

			if (catId == null || catId.length() <= 0) {
				catId = Helper.lastSubCategoryId;
				catText = Helper.lastSubCategoryText;
			}
		}

		if (catId != null) {
			addTitleRowWitBackButton(okatLayout, catText);

			Banner aBanner = getRandomBannerIfAvailable(dataAccessService);
			if (aBanner != null) {
				Drawable d = bannerDrawables.get(aBanner.getId());
				if (d != null) {
					addBannerRow(okatLayout, aBanner, d);
				} else {
					addBannerRow(dataAccessService, listSubCategoryItemsActivityContext, okatLayout, aBanner);
				}
			}

			ScrollView okatScrollView = new ScrollView(this);
			LinearLayout.LayoutParams okatScrollLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			okatScrollView.setLayoutParams(okatScrollLayoutParams);

			TableLayout okatTableLayout = new TableLayout(this);
			LinearLayout.LayoutParams okatTableLayoutLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			okatTableLayout.setLayoutParams(okatTableLayoutLayoutParams);

			// Rows carry place=true; a place without thumbnails passes "" as the image name, which
			// AddRowImageTask keeps because only null is replaced by "default_icon.png".
			List<Place> places = dataAccessService.getPlacesBySubCategory(catId);
			for (Place place : places) {
				if (place.getThumbnames().length > 0
						&& place.getThumbnames()[0] != null) {
					addRow(okatTableLayout, place.getThumbnames()[0],
							place.getCompany(), place.getId(), true);
				} else {

					addRow(okatTableLayout, "", place.getCompany(), place.getId(), true);
				}
			}

			okatScrollView.addView(okatTableLayout);
			okatLayout.addView(okatScrollView);

			// dataAccessService stays open and non-null after this method, so onPause and onResume
			// keep closing and reopening it.
			Helper.setLastActivityType(ActivityType.List);
			Helper.setLastSubCategory(catId, catText);
		}

		return okatLayout;
	}

	/**
	 * Starts the intent chosen from Helper's last activity type and finishes this activity; when
	 * no intent is chosen, nothing happens and the place screen stays.
	 */
	protected void handlePlaceActivityBackClick(Context activity) {
		Intent intent = getNewIntentForBackClickOnPlaceActivity(activity);
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Always opens the main-category list for the tapped id, passing its text as the title extra.
	 */
	protected void handleClickInCategoryActivity(
			Context categoryActivity, String text, String id, boolean isPlace) {
		Intent intent = new Intent(categoryActivity, listMainCategoryItemsActivity);
		Bundle b = new Bundle();
		b.putString("mainCat", id);
		b.putString("mainCatText", text);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	/**
	 * Places open the detail screen with "placeId"; any other id opens a sub-category list with
	 * "subCat".
	 */
	protected void handleClickInListSubCategoryItemsActivity(
			Context listSubCategoryItemsActivityContext, String text, String id, boolean isPlace) {
		if (isPlace) {
			Intent intent = new Intent(listSubCategoryItemsActivityContext, placeActivity);
			Bundle b = new Bundle();
			b.putString("placeId", id);
			b.putString("placeText", text);
			intent.putExtras(b);
			startActivity(intent);
			finish();
		} else {

			Intent intent = new Intent(listSubCategoryItemsActivityContext, listSubCategoryItemsActivity);
			Bundle b = new Bundle();
			b.putString("subCat", id);
			b.putString("subCatText", text);
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Routes like the sub-category handler, but also stores the sub category in Helper before
	 * starting it, so back navigation from a place finds it.
	 */
	protected void handleClickListMainCategoryActivity(
			Context listMainCategoryItemsActivityContext, String text, String id, boolean isPlace) {
		if (isPlace) {
			Intent intent = new Intent(listMainCategoryItemsActivityContext,
					placeActivity);
			Bundle b = new Bundle();
			b.putString("placeId", id);
			b.putString("placeText", text);
			intent.putExtras(b);
			startActivity(intent);
			finish();
		} else {

			Intent intent = new Intent(listMainCategoryItemsActivityContext,
					listSubCategoryItemsActivity);
			Bundle b = new Bundle();
			b.putString("subCat", id);
			b.putString("subCatText", text);
			Helper.lastSubCategoryId = id;
			Helper.lastSubCategoryText = text;
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Chooses the back target from Helper.lastActivityType. Distance goes to distance search, and
	 * List to the remembered sub-category list or else the main-category list; both first mark the
	 * last type as Place. Map clears the place and returns to the map with CLEAR_TOP, and anything
	 * else goes to the category screen. A List type with neither category id stored returns null.
	 */
	private Intent getNewIntentForBackClickOnPlaceActivity(
			Context placeActivityContext) {
		Intent intent = null;
		Bundle b;

		if (Helper.lastActivityType == ActivityType.Distance) {
			Helper.setLastActivityType(ActivityType.Place);
			intent = new Intent(placeActivityContext, distanceSearchActivity);
		} else if (Helper.lastActivityType == ActivityType.List) {
			Helper.setLastActivityType(ActivityType.Place);

			if (Helper.lastSubCategoryId.length() > 0) {
				intent = new Intent(placeActivityContext,
						listSubCategoryItemsActivity);
				b = new Bundle();
				b.putString("subCat", Helper.lastSubCategoryId);
				b.putString("subCatText", Helper.lastSubCategoryText);
				intent.putExtras(b);
			} else if (Helper.lastMainCategoryId.length() > 0) {
				intent = new Intent(placeActivityContext,
						listMainCategoryItemsActivity);
				b = new Bundle();
				b.putString("mainCat", Helper.lastMainCategoryId);
				b.putString("mainCatText", Helper.lastMainCategoryText);
				intent.putExtras(b);
			}
		} else if (Helper.lastActivityType == ActivityType.Map) {
			Helper.resetLastPlace();
			intent = new Intent(placeActivityContext, mapActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(placeActivityContext, categoryActivity);
		}

		return intent;
	}

	private void addLinktoUrl(int padding, LinearLayout contentLayout,
							  String givenUrl) {
		// Splits on ", " or " + ", e.g. "a, b + c" gives three parts; a value without either
		// separator yields one part.
		String[] parts = givenUrl.split(", | \\+ ");
		for (int i = 0; i < parts.length; i++) {
			TextView homepage = new TextView(this);
			homepage.setAutoLinkMask(Linkify.WEB_URLS);
			homepage.setText(parts[i]);
			homepage.setTextSize(sizePlaceText);
			homepage.setMovementMethod(LinkMovementMethod.getInstance());

			final String link = parts[i];
			homepage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = link;
					// Applies the same scheme prefixing and bracket removal as the banner links.
					if (!url.startsWith(HTTP)
							&& !url.startsWith(HTTPS)) {
						url = HTTP + url;
					}
					if (url.contains("(") && url.contains(")")) {
						url = url.replaceAll("\\(.*\\)", "");
					}
					Helper.setLastActivityType(ActivityType.Place);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			});
			homepage.setPadding(padding, padding, padding, padding);
			contentLayout.addView(homepage);
		}
	}

	/**
	 * Terminates the whole process with status 1 instead of returning to the previous activity.
	 */
	@Override
	public void onBackPressed() {
		System.exit(1);
	}

	/**
	 * Reopens only a connection a builder left in place; builders that closed theirs set the field
	 * to null, so then nothing happens.
	 */
	@Override
	protected void onResume() {
		if (dataAccessService != null) {
			dataAccessService.openReadOnly();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (dataAccessService != null) {
			dataAccessService.close();
		}
		super.onPause();
	}

	/**
	 * Shows a dialog the user cannot cancel by tapping outside or pressing back: the positive
	 * button opens the system location settings, and the negative one only dismisses it.
	 */
	protected void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(
						"GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("GPS Aktivieren",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								Intent callGPSSettingIntent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton("Abbruch",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
}
