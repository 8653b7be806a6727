/*
 * Runs as an Android AsyncTask that refreshes local category and place data, plus event and banner
 * data when their file names are set, from plist files under a base URL, but only when the stored
 * check time is at least 24 hours old. In the background it downloads and parses the plists and
 * saves the raw text to internal storage. It then downloads any referenced images that are neither
 * bundled assets nor already stored, and refreshes the database. If that path leaves the success
 * flag false, it re-reads the plists from internal storage, or from assets as a fallback, and
 * refreshes the database again. The parsed lists and the flag are shared fields that onPostExecute
 * reads on the UI thread to record the check time and post an UpdateFinishedEvent.
 */
package de.zenvatra.common.asyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.squareup.otto.Bus;

import de.zenvatra.common.busEvents.UpdateFinishedEvent;
import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Event;
import de.zenvatra.common.domain.Place;
import de.zenvatra.common.utils.MediaManager;
import de.zenvatra.common.utils.PListParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UpdateDataTask extends AsyncTask<String, Integer, Long> {

	public String nameCategoryFile = null;
	public String namePlacesFile = null;
	public String nameEventsFile = null;
	public String nameBannersFile = null;

	/**
	 * Set to true only after every plist has downloaded and parsed and the image queue is about to
	 * be processed; any later image failure or exception sets it back to false.
	 */
	private boolean updateSucessfull = false;

	private Activity activity;
	public String baseDownloadUrl;
	public String appPrefix;

	private final Bus eventsBus;

	private List<Place> places;
	private List<Event> events;
	private List<Category> categories;
	private List<Banner> banners;

	public UpdateDataTask(Bus eventsBus, Activity aActivity, String baseUrl,
			String nameCategory, String namePlaces, String nameEvents,
			String nameBanners, String aAppPrefix) {
		this.eventsBus = eventsBus;
		activity = aActivity;
		this.baseDownloadUrl = baseUrl;
		nameCategoryFile = nameCategory;
		namePlacesFile = namePlaces;
		nameEventsFile = nameEvents;
		nameBannersFile = nameBanners;
		appPrefix = aAppPrefix;
	}

	@Override
	protected Long doInBackground(String... aUrls) {
		Timber.d("UPDATE:check for updates");
		try {
			// When the last check is recent, nothing is loaded, so every list stays null and
			// onPostExecute posts an event carrying nulls.
			if (lastUpdateCheckMoreThan24HoursAgo()) {
				Timber.d("UPDATE:update check needed");
				executeUpdate();
				// Covers every failure path in executeUpdate, including a single failed image
				// download, so the database is always rebuilt from whatever plists are available
				// locally.
				if (!updateSucessfull) {
					readPLists();
					storeUpdateData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}

	private boolean lastUpdateCheckMoreThan24HoursAgo() {
		boolean needsUpdate = false;
		Long lastUpdate = activity.getSharedPreferences(appPrefix,
				Context.MODE_PRIVATE).getLong("plistdownloadtime",
				0L);
		// 86400000 ms is 24 × 60 × 60 × 1000. On the first run getLong returns the default 0, so
		// the difference is the whole epoch time and an update is triggered.
		if (lastUpdate == null || System.currentTimeMillis() - lastUpdate >= 86400000) {
			needsUpdate = true;
		} else {
			Timber.d("UPDATE:last update check was within last 24 hours");
		}

		return needsUpdate;
	}

	private Long executeUpdate() {
		try {
			Timber.d("UPDATE:download starts in Background");

			String catAsString = MediaManager.getPlistFromWeb(baseDownloadUrl
					+ "/" + nameCategoryFile);
			String placesAsString = MediaManager.getPlistFromWeb(baseDownloadUrl
					+ "/" + namePlacesFile);

			try {
				PListParser parser = new PListParser();
				categories = parser.convertPlistToCategoryInformation(catAsString);
				places = parser.convertPlistToPlaceInformation(placesAsString);
				// Each list needs at least three entries. For example, a download yielding two
				// categories is rejected and nothing is written, so the previously stored plists
				// stay in use for the fallback read.
				if (categories.size() > 2 && places.size() > 2) {
					MediaManager.storeMediaToStorage(appPrefix, nameCategoryFile,
							catAsString.getBytes(),
							activity.openFileOutput(nameCategoryFile, Context.MODE_PRIVATE));
					MediaManager.storeMediaToStorage(appPrefix, namePlacesFile,
							placesAsString.getBytes(),
							activity.openFileOutput(namePlacesFile, Context.MODE_PRIVATE));
				} else {
					updateSucessfull = false;
					Timber.d("UPDATE:storage of plists failed");
					return 0L;
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				updateSucessfull = false;
				Timber.d("UPDATE:storage of plists failed");
				return 0L;
			}

			// Events and banners are optional. A null file name skips the download here and the
			// database refresh in storeUpdateData.
			if (nameEventsFile != null) {
				String datesAsString = MediaManager.getPlistFromWeb(baseDownloadUrl
						+ "/" + nameEventsFile);
				try {
					PListParser parser = new PListParser();
					events = parser.convertPlistToEventInformation(datesAsString);
					// Unlike categories and places, the event and banner plists are stored without
					// any entry count check.
					MediaManager.storeMediaToStorage(appPrefix, nameEventsFile,
							datesAsString.getBytes(),
							activity.openFileOutput(nameEventsFile, Context.MODE_PRIVATE));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					updateSucessfull = false;
					Timber.d("UPDATE:storage of plists failed");
					return 0L;
				}
			}

			if (nameBannersFile != null) {
				String contentAsString = MediaManager.getPlistFromWeb(baseDownloadUrl
						+ "/" + nameBannersFile);
				try {
					PListParser parser = new PListParser();
					banners = parser.convertPlistToBannerInformation(contentAsString);
					MediaManager.storeMediaToStorage(appPrefix, nameBannersFile,
							contentAsString.getBytes(),
							activity.openFileOutput(nameBannersFile, Context.MODE_PRIVATE));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					updateSucessfull = false;
					Timber.d("UPDATE:storage of plists failed");
					return 0L;
				}
			}

			List<String> toDownload = new ArrayList<String>();
			Timber.d("UPDATE:base for async download is places = " + places.size() +
					", categorys = " + categories.size() + ", events =" + (events != null ? events.size() : 0));
			// Taken once before any image download, so isMediaStored checks against the files that
			// existed at this point.
			String[] files = activity.fileList();
			try {
				// Banners are downloaded at once from their own full URL rather than queued. Their
				// results are ignored and do not affect the success flag.
				if (banners != null) {
					for (Banner banner : banners) {
						if (banner.getImageName() != null && banner.getImageName().length() > 0 &&
								!MediaManager.isMediaPartOfAsset(activity.getAssets(),
										banner.getImageName())) {
							this.downloadBanner(banner.getImage(), banner.getImageName());
						}
					}
				}
				Timber.d("Start checking catgories");
				for (Category category : categories) {
					String thumbname = category.getThumbname();
					// Top-level category thumbnails are filtered only against assets, while
					// subcategory thumbnails are also skipped when already in internal storage.
					if (thumbname != null && thumbname.length() > 0 &&
							!MediaManager.isMediaPartOfAsset(activity.getAssets(), thumbname)) {
						toDownload.add(thumbname);
					}
					for (Category subCategory : category.getUkat()) {
						String subCatThumbname = subCategory.getThumbname();
						if (subCatThumbname != null && subCatThumbname.length() > 0 &&
								!MediaManager.isMediaPartOfAsset(activity.getAssets(),
										subCatThumbname) &&
								!MediaManager.isMediaStored(appPrefix, subCatThumbname, files)) {
							toDownload.add(subCatThumbname);
						}
					}
				}
				Timber.d("End checking catgories");

				Timber.d("Start checking places");
				for (Place place : places) {
					if (place.getImageSize() > 0) {
						// Relies on both the image-name and thumb-name arrays having at least
						// getImageSize entries. Null entries are skipped.
						for (int i = 0; i < place.getImageSize(); i++) {
							if (place.getImagenames()[i] != null &&
									!MediaManager.isMediaPartOfAsset(
											activity.getAssets(), place.getImagenames()[i]) &&
									!MediaManager.isMediaStored(
											appPrefix, place.getImagenames()[i], files)) {
								toDownload.add(place.getImagenames()[i]);
							}
							if (place.getThumbnames()[i] != null &&
									!MediaManager.isMediaPartOfAsset(
											activity.getAssets(), place.getThumbnames()[i]) &&
									!MediaManager.isMediaStored(
											appPrefix, place.getThumbnames()[i], files)) {
								toDownload.add(place.getThumbnames()[i]);
							}
						}
					}
				}
				Timber.d("End checking places");

				Timber.d("UPDATE:download of " + toDownload.size() + " images");
				// Starts true before the loop so that one false result from any image marks the
				// whole update as failed. Cancellation stops the loop without changing the flag.
				updateSucessfull = true;
				for (String img : toDownload) {
					boolean res = this.downloadImage(img);
					if (!res) {
						updateSucessfull = false;
					}
					if (this.isCancelled()) {
						break;
					}
				}
				Timber.d("UPDATE:download ended:" + toDownload.size());
				// The database is refreshed here even when some images failed. In that case
				// doInBackground refreshes it again from the locally read plists.
				this.storeUpdateData();
			} catch (Throwable e2) {
				Timber.d("UPDATE:failure:" + e2.getMessage());
				updateSucessfull = false;
				return (long) toDownload.size();
			}

			return (long) toDownload.size();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached only when an exception escaped the plist download and parse steps.
		updateSucessfull = false;
		Timber.d("UPDATE:download ended with problems");
		return 0L;
	}

	/**
	 * Expects categories and places to be non-null. Banners and events are written only when their
	 * file names are configured, matching where they were loaded.
	 */
	private void storeUpdateData() {
		DataAccessService db = new DataAccessService(activity);
		db.open();
		db.refreshCategories(categories);
		db.refreshPlaces(places);
		if (nameBannersFile != null) {
			db.refreshBanner(banners);
		}
		if (nameEventsFile != null) {
			db.refreshEvents(events);
		}
		db.close();
	}

	@Override
	protected void onPostExecute(Long result) {
		// The timestamp is written only on full success. A failed run leaves the old value so the
		// next execution retries. The flag check also short-circuits before places is touched when
		// it is still null.
		if (updateSucessfull && places.size() > 0) {
			Timber.d("UPDATE:store update date");
			SharedPreferences settings = activity.getSharedPreferences(appPrefix,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("plistdownloadtime",
					System.currentTimeMillis());
			editor.commit();
		}
		Timber.d("UPDATE:download ended");
		// Banners are not part of the posted event, and it is posted whether or not the update
		// succeeded.
		eventsBus.post(new UpdateFinishedEvent(categories, places, events));
	}

	private boolean downloadImage(String aRessource) {
		boolean success = false;

		// Images resolve under an app subfolder of the base URL. For example, "thumb.png" is
		// fetched from baseDownloadUrl + "/app/thumb.png" and stored under the same name.
		byte[] image = MediaManager.downloadImage(baseDownloadUrl + "/app/"
				+ aRessource, aRessource);
		if (image == null) {
			return success;
		}
		try {
			MediaManager.storeMediaToStorage(appPrefix, aRessource, image,
					activity.openFileOutput(aRessource, Context.MODE_PRIVATE));
			Timber.d("UPDATE:download done for " + aRessource + " in "
						+ baseDownloadUrl + "/app/");
			success = true;
		} catch (FileNotFoundException e) {
			Timber.d("UPDATE:download failed for " + aRessource + " in "
					+ baseDownloadUrl + "/app/");
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Takes the banner's own full URL instead of building one from baseDownloadUrl, but stores the
	 * result by name in the same way as downloadImage.
	 */
	private boolean downloadBanner(String fullUrl, String aRessource) {
		boolean success = false;

		byte[] image = MediaManager.downloadImage(fullUrl, aRessource);
		if (image == null) {
			return success;
		}
		try {
			MediaManager.storeMediaToStorage(appPrefix, aRessource, image,
					activity.openFileOutput(aRessource, Context.MODE_PRIVATE));
			Timber.d("UPDATE:download done for " + aRessource + " in "
					+ baseDownloadUrl + "/app/");
			success = true;
		} catch (FileNotFoundException e) {
			Timber.d("UPDATE:download failed for " + aRessource + " in "
					+ baseDownloadUrl + "/app/");
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Loads categories and places first, then events and banners only when their file names are
	 * set, mirroring the order used in executeUpdate.
	 */
	private void readPLists() throws IOException {
		Timber.d("readPLists start");
		PListParser parser = new PListParser();

		String categoriesAsString = this.readFromInternalStorageOrAssetAsFallback(nameCategoryFile);
		String placesAsString = this.readFromInternalStorageOrAssetAsFallback(namePlacesFile);
		categories = parser.convertPlistToCategoryInformation(categoriesAsString);
		places = parser.convertPlistToPlaceInformation(placesAsString);

		if (nameEventsFile != null) {
			String eventsAsString = this.readFromInternalStorageOrAssetAsFallback(nameEventsFile);
			events = parser.convertPlistToEventInformation(eventsAsString);
		}

		if (nameBannersFile != null) {
			String bannersAsString = this.readFromInternalStorageOrAssetAsFallback(nameBannersFile);
			banners = parser.convertPlistToBannerInformation(bannersAsString);
		}
		Timber.d("readPListsFromAssets end with " + categories.size() +
				" categories, " + places.size() + " places and " + (events != null ? events.size() : 0) + " events");
	}

	private String readFromInternalStorageOrAssetAsFallback(String aFilename) throws IOException {
		PListParser parser = new PListParser();
		String res;

		// A stored copy wins over the bundled asset. If reading it fails, the asset with the same
		// name is used, and a missing asset throws an IOException up to doInBackground's catch.
		if (MediaManager.isMediaStored(appPrefix, aFilename, activity.fileList())) {
			try {
				FileInputStream fis = activity.getApplicationContext().openFileInput(aFilename);
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader bufferedReader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// readLine strips line endings, so each line gets the platform separator
					// appended, leaving a trailing separator at the end of the text.
					sb.append(line + System.getProperty("line.separator"));
				}
				bufferedReader.close();
				Timber.d("plist " + aFilename + " from internal storage");
				res = sb.toString();
			} catch (IOException localIOException) {
				localIOException.printStackTrace();
				Timber.d("plist " + aFilename + " from assets");
				res = parser.readPlist(activity.getAssets().open(aFilename));
			}
		} else {
			Timber.d("plist " + aFilename + " from assets");
			res = parser.readPlist(activity.getAssets().open(aFilename));
		}

		return res;
	}
}
