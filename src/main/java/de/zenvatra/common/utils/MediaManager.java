/*
 * Loads, sizes, downloads and stores images, and fetches plist text over the network, choosing
 * among app assets, a per-app folder on external storage and a caller-supplied internal file.
 * loadImageOrDefaultImage is the main path: it asks isMediaStored whether the image was saved,
 * reads it from external or internal storage or else from the assets, falls back to a default
 * drawable, and scales the result, taking the height from
 * calculateBestHeightForImageGivenASpecificWidth when only a width is given. Three static caches
 * persist across calls: heights keyed by width and name, names confirmed on external storage, and
 * the asset root listing. storeMediaToStorage writes what isMediaStored later finds, and both use
 * the same 1000-byte threshold. Timings and cache counters go to PerformanceHelper, and method
 * tracing runs when the debug flag is set.
 */
package de.zenvatra.common.utils;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import de.zenvatra.common.domain.PairOfStrings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import timber.log.Timber;

public class MediaManager {
	private static String TAG = "ZenvatraApps-MediaManager";
	/**
	 * Maps a requested width and image name to the height computed for them.
	 */
	private static Map<String, Integer> calculatedHeights = new HashMap<String, Integer>();
	/**
	 * Names found on external storage with more than 1000 bytes; entries are only ever added, so a
	 * name stays counted as stored even if the file later disappears.
	 */
	private static List<String> externalStoredImages = new ArrayList<String>();
	/**
	 * Listing of the asset root, loaded on the first isMediaPartOfAsset call; if listing throws it
	 * stays null and the next call tries again.
	 */
	private static List<String> storedFilesInAssets = null;

	/**
	 * Only static members are used, so no instances are made.
	 */
	private MediaManager() {
	}

	/**
	 * Computes the height that keeps an image's aspect ratio at the given width, starting from the
	 * default drawable's size and replacing it with the asset image's or stored file's size when
	 * found. For example, a 200x100 image at width 300 gives ratio 1.5 and height 150.
	 */
	public static int calculateBestHeightForImageGivenASpecificWidth(
			AssetManager assets, String appPrefix, String imageName,
			Drawable defaultDrawable, Integer width,
			File filePathToInternalStoredImage,
			String[] listOfInternalStoredImages, Resources resources,
			String packageName, int mainVersion) {
		long startCalculateHeight = System.currentTimeMillis();

		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		// Heights are cached per width and image
		String cacheKey = width + ":" + imageName;
		// Key "300:a.png" for width 300 and image a.png; a hit skips all file and asset access.
		Integer cachedValue = calculatedHeights.get(cacheKey);

		int res = 0;
		if (cachedValue != null) {
			long endCalculateHeight = System.currentTimeMillis();
			PerformanceHelper.loadTimesCalculateHeight.add(endCalculateHeight
					- startCalculateHeight);
			PerformanceHelper.chacheHitCalculateHeight.incrementAndGet();
			res = cachedValue.intValue();
		} else {
			PerformanceHelper.chacheMissedCalculateHeight.incrementAndGet();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds only the dimensions are read into options, so no pixel
			// memory is used for stored files.
			options.inJustDecodeBounds = true;
			// These default dimensions remain when the name is null or empty, the image is neither
			// stored nor an asset, or any error is thrown below.
			double givenHeight = defaultDrawable.getIntrinsicHeight();
			double givenWidth = defaultDrawable.getIntrinsicWidth();
			try {
				if (imageName != null && imageName.length() > 0) {
					// Image not stored, maybe part of the assets
					if (!isMediaStored(appPrefix, imageName,
							listOfInternalStoredImages)) {
						// Names that are neither stored nor in the assets keep the default
						// drawable's size.
						if (isMediaPartOfAsset(assets, imageName)) {
							// Names containing "icon_adr" use a fixed 100x67 size without
							// decoding, so width 300 gives 300/100*67 = 201.
							if (imageName.contains("icon_adr")) {
								givenHeight = 67;
								givenWidth = 100;
							} else {
								Drawable image = loadImageFromAsset(assets,
										imageName);
								givenHeight = image.getIntrinsicHeight();
								givenWidth = image.getIntrinsicWidth();
							}
						}

					} else { // Image stored
						// This follows the same choice storeMediaToStorage makes when writing: the
						// external per-app folder when mounted, otherwise the supplied internal
						// file.
						if (isExternalStorageUsable()) {
							String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
									+ File.separator + appPrefix;
							File externalFileDir = new File(dir);
							File file = new File(externalFileDir, imageName);
							BitmapFactory.decodeFile(file.getAbsolutePath(),
									options);
							givenHeight = options.outHeight;
							givenWidth = options.outWidth;
						} else {
							// The internal file is decoded as given, without using imageName, so
							// the caller must pass the file that belongs to this image.
							BitmapFactory.decodeFile(
									filePathToInternalStoredImage
											.getAbsolutePath(), options);
							givenHeight = options.outHeight;
							givenWidth = options.outWidth;
						}
					}
				}
			} catch (OutOfMemoryError o) {

			} catch (Throwable e) {

			}

			double wishedWidth = width.intValue();
			double ratio = wishedWidth / givenWidth;

			if (DebugModeSetup.debugEnabledForMediaManager) {
				Debug.stopMethodTracing();
			}
			res = (int) (givenHeight * ratio);
			// The result is cached even when it came from the fallback size, so later calls with
			// the same key return it even after the real image becomes available.
			calculatedHeights.put(cacheKey, res);

			long endCalculateHeight = System.currentTimeMillis();
			PerformanceHelper.loadTimesCalculateHeight.add(endCalculateHeight
					- startCalculateHeight);
		}
		return res;
	}

	/**
	 * Returns the largest per-image height, starting from 1, so an empty array yields 1; each
	 * image's height is cached by the single-image method.
	 */
	public static int calculateBestHeightForAListOfImagesGivenASpecificWidth(
			AssetManager assets, String appPrefix, String[] imageNames,
			Drawable defaultDrawable, Integer width,
			File filePathToInternalStoredImage,
			String[] listOfInternalStoredImages, Resources resources,
			String packageName, int mainversion) {
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		int height = 1;
		for (int i = 0; i < imageNames.length; i++) {
			int calculatedheight = calculateBestHeightForImageGivenASpecificWidth(
					assets, appPrefix, imageNames[i], defaultDrawable, width,
					filePathToInternalStoredImage, listOfInternalStoredImages,
					resources, packageName, mainversion);
			if (calculatedheight > height) {
				height = calculatedheight;
			}
		}
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.stopMethodTracing();
		}
		return height;
	}

	/**
	 * With external storage mounted, the answer comes from the cache or from the file's size;
	 * otherwise it is just whether the name is in the supplied internal list, and that list is
	 * ignored in the external case.
	 */
	public static boolean isMediaStored(String appPrefix, String fileName,
			String[] listOfInternalStoredImages) {
		boolean stored = true;
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		if (isExternalStorageUsable()) {
			if (externalStoredImages.contains(fileName)) {
				PerformanceHelper.chacheHitIsMediaStored.incrementAndGet();
			} else {
				PerformanceHelper.chacheMissedIsMediaStored.incrementAndGet();
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + appPrefix;
				File externalFileDir = new File(dir);
				File file = new File(externalFileDir, fileName);

				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
				// Files of 1000 bytes or fewer count as not stored, matching storeMediaToStorage,
				// which never writes data that small.
				stored = file.exists() && file.length() > 1000;
				if (stored) {
					externalStoredImages.add(fileName);
				}
			}

		} else {
			List<String> storedFiles = Arrays.asList(listOfInternalStoredImages);

			if (DebugModeSetup.debugEnabledForMediaManager) {
				Debug.stopMethodTracing();
			}
			return storedFiles.contains(fileName);
		}
		return stored;

	}

	/**
	 * Only the asset root is listed, so a name with a folder path such as "img/a.png" is never
	 * found.
	 */
	public static boolean isMediaPartOfAsset(AssetManager assets,
			String imageName) {
		boolean partOfAsset = false;
		Timber.d("MediaCheck: Start check existence of image");
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}

		if (storedFilesInAssets == null) {
			try {
				storedFilesInAssets = Arrays.asList(assets.list(""));
			} catch (IOException e) {
				e.printStackTrace();
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
				return partOfAsset;
			}
		}
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.stopMethodTracing();
		}
		partOfAsset = storedFilesInAssets.contains(imageName);
		Timber.d("MediaCheck: End check existence of image");

		return partOfAsset;

	}

	/**
	 * Reads the whole response line by line and rejoins the lines with "\n", also after the last
	 * one; "a\r\nbc" becomes "a\nbc\n", and contentSize 5 sizes the buffer.
	 */
	public static String getPlistFromWeb(String aUrl)
			throws MalformedURLException, IOException {
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		URL url = new URL(aUrl);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				url.openStream()));
		List<String> content = new ArrayList<String>();
		int contentSize = 0;
		String line;
		while ((line = reader.readLine()) != null) {
			content.add(line + "\n");
			contentSize += line.length() + 1;

		}
		reader.close();

		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.stopMethodTracing();
		}
		StringBuffer res = new StringBuffer(contentSize);
		for (String anElem : content) {
			res.append(anElem);
		}
		return res.toString();
	}

	/**
	 * Reads a zip archive and keeps the text of the entries kat2.plist and orte2.plist; a missing
	 * entry leaves its string empty. Errors while reading the archive are caught and whatever was
	 * read is returned, while errors opening the URL are thrown to the caller.
	 */
	public static PairOfStrings getPlistsFromWeb(String zipUrl)
			throws MalformedURLException, IOException {
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		String categories = "";
		String places = "";
		URL url = new URL(zipUrl);
		InputStream inputStream = new BufferedInputStream(url.openStream(),
				2048);
		try {
			ZipInputStream zip = new ZipInputStream(inputStream);
			InputStreamReader isr = new InputStreamReader(zip);
			ZipEntry entry;
			String line;
			while ((entry = zip.getNextEntry()) != null) {
				// Readers stay open here; closing them would close the zip stream
				if (entry.getName().equals("kat2.plist")) {
					BufferedReader reader = new BufferedReader(isr);
					StringBuilder content = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						content.append(line + "\n");
					}
					categories = content.toString();
				} else if (entry.getName().equals("orte2.plist")) {
					BufferedReader reader = new BufferedReader(isr);
					StringBuilder content = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						content.append(line + "\n");
					}
					places = content.toString();
				}

			}
			zip.closeEntry();
			zip.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.stopMethodTracing();
		}
		return new PairOfStrings(categories, places);
	}

	/**
	 * Returns the full response body, or null if the URL is invalid, the connection or read fails,
	 * or memory runs out.
	 */
	public static byte[] downloadImage(String fullUrl, String aRessource) {
		InputStream inputStream = null;
		ByteArrayOutputStream output = null;
		byte[] res = null;
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}

		try {
			URL url = new URL(fullUrl);

			inputStream = url.openStream();
			if (inputStream != null) {
				output = new ByteArrayOutputStream();
				// Copies in chunks of up to 1024 bytes until read returns -1.
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				while (-1 != (bytesRead = inputStream.read(buffer))) {
					output.write(buffer, 0, bytesRead);
				}
				res = output.toByteArray();
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (OutOfMemoryError e) {

		} catch (Throwable t) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (OutOfMemoryError e) {
				} catch (Throwable t) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (OutOfMemoryError e) {
				} catch (Throwable t) {
				}
			}
		}
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.stopMethodTracing();
		}
		return res;
	}

	/**
	 * Returns a drawable for the image, or the default drawable when the name is empty or loading
	 * fails. With both width and height it scales to exactly that size; with only width the height
	 * comes from the aspect-ratio calculation; with no width it is returned unscaled.
	 */
	public static Drawable loadImageOrDefaultImage(AssetManager assets,
			String appPrefix, String imageName, Drawable defaultDrawable,
			Integer width, Integer height,
			File filePathToInternalStoredImage,
			String[] listOfInternalStoredImages, Resources resources,
			String packageName, int mainVersion) {
		long start = System.currentTimeMillis();
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}

		Drawable finalResult;
		if (imageName != null && imageName.length() > 0) {
			long startLoadImage = System.currentTimeMillis();
			long startCheckIsMediaStored = System.currentTimeMillis();

			boolean isMediaStored = MediaManager.isMediaStored(appPrefix,
					imageName, listOfInternalStoredImages);
			long endCheckIsMediaStored = System.currentTimeMillis();
			PerformanceHelper.loadTimesIsMediaStored.add(endCheckIsMediaStored
					- startCheckIsMediaStored);
			if (!isMediaStored) {

				// Not stored means the assets are tried; a null result falls back to the default
				// drawable.
				Drawable image = loadImageFromAsset(assets, imageName);
				if (image == null) {
					image = defaultDrawable;
				}
				// Scaling casts to BitmapDrawable, so a default drawable of another type fails
				// here when a size is requested.
				if (width != null && height != null) {
					image = retrunResizedImage(image, width, height, resources);
				} else if (width != null) {
					int usedHeight = calculateBestHeightForImageGivenASpecificWidth(
							assets, appPrefix, imageName, defaultDrawable,
							width, filePathToInternalStoredImage,
							listOfInternalStoredImages, resources,
							packageName, mainVersion);
					image = retrunResizedImage(image, width, usedHeight,
							resources);

				}
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
				finalResult = image;

			} else {
				if (MediaManager.isExternalStorageUsable()) {

					Drawable image = null;
					Bitmap bitmap = null;
					// Read from external storage
					String dir = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ appPrefix;
					File externalFileDir = new File(dir);
					File file = new File(externalFileDir, imageName);

					try {
						FileInputStream streamIn = new FileInputStream(file);

						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 2 halves both sides, so an 800x600 file decodes to 400x300
						// before any scaling.
						options.inSampleSize = 2;
						bitmap = BitmapFactory.decodeStream(streamIn, null,
								options);

						streamIn.close();
						Log.i(TAG, "external file=" + bitmap);
						if (bitmap != null) {
							image = new BitmapDrawable(resources, bitmap);
						}

					} catch (OutOfMemoryError oom) {

					} catch (Exception e) {
						e.printStackTrace();

					}

					if (image == null) {
						image = defaultDrawable;
					}
					if (width != null && height != null) {
						image = retrunResizedImage(image, width, height,
								resources);
					} else if (width != null) {
						int usedHeight = calculateBestHeightForImageGivenASpecificWidth(
								assets, appPrefix, imageName, defaultDrawable,
								width, filePathToInternalStoredImage,
								listOfInternalStoredImages, resources,
								packageName, mainVersion);
						image = retrunResizedImage(image, width, usedHeight,
								resources);

					}
					if (DebugModeSetup.debugEnabledForMediaManager) {
						Debug.stopMethodTracing();
					}
					finalResult = image;
				} else {
					Drawable image = null;

					// Read internal storage
					List<String> storedFiles = Arrays
							.asList(listOfInternalStoredImages);
					// The name is only checked against the list; the drawable is always read from
					// the supplied internal file.
					if (storedFiles.contains(imageName)) {

						image = Drawable
								.createFromPath(filePathToInternalStoredImage
										.toString());

					}
					if (image == null) {
						image = defaultDrawable;
					}
					if (width != null && height != null) {
						image = retrunResizedImage(image, width, height,
								resources);
					} else if (width != null) {
						int usedHeight = calculateBestHeightForImageGivenASpecificWidth(
								assets, appPrefix, imageName, defaultDrawable,
								width, filePathToInternalStoredImage,
								listOfInternalStoredImages, resources,
								packageName, mainVersion);
						image = retrunResizedImage(image, width, usedHeight,
								resources);

					}
					if (DebugModeSetup.debugEnabledForMediaManager) {
						Debug.stopMethodTracing();
					}
					finalResult = image;
				}
			}
			long endLoadImage = System.currentTimeMillis();
			PerformanceHelper.loadTimesloadImage.add(endLoadImage
					- startLoadImage);
		} else {
			long startLoadDefaultImage = System.currentTimeMillis();

			if (width != null && height != null) {
				finalResult = retrunResizedImage(defaultDrawable, width,
						height, resources);
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
			} else if (width != null) {
				// With a null or empty name the calculated height keeps the default drawable's own
				// aspect ratio.
				finalResult = retrunResizedImage(defaultDrawable, width,
						MediaManager.calculateBestHeightForImageGivenASpecificWidth(
								assets, appPrefix, imageName, defaultDrawable,
								width, filePathToInternalStoredImage,
								listOfInternalStoredImages, resources,
								packageName, mainVersion), resources);
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
			} else {
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
				finalResult = defaultDrawable;
			}
			long endLoadDefaultImage = System.currentTimeMillis();
			PerformanceHelper.loadTimesLoadIDefaultImage.add(endLoadDefaultImage
					- startLoadDefaultImage);

		}
		long end = System.currentTimeMillis();
		PerformanceHelper.loadTimesLoadImageOrDefaultImage.add(end - start);
		return finalResult;
	}

	/**
	 * Returns null when the asset cannot be opened; the stream is closed in every case.
	 */
	private static Drawable loadImageFromAsset(AssetManager assets,
			String imageName) {
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		// Read from Assets
		InputStream ims = null;
		Drawable finalResult = null;
		try {

			ims = assets.open(imageName);
			finalResult = Drawable.createFromStream(ims, null);
		} catch (IOException ex) {
			finalResult = null;
		} finally {
			if (ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (DebugModeSetup.debugEnabledForMediaManager) {
				Debug.stopMethodTracing();
			}
		}

		return finalResult;
	}

	/**
	 * Scales the drawable's bitmap with filtering to the exact size; the drawable must be a
	 * BitmapDrawable and both sizes non-null.
	 */
	private static Drawable retrunResizedImage(Drawable drawable, Integer width,
			Integer height, Resources resources) {
		return new BitmapDrawable(resources, Bitmap.createScaledBitmap(
				((BitmapDrawable) drawable).getBitmap(), width.intValue(),
				height.intValue(), true));
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageUsable() {
		// Only a fully mounted medium counts; read-only or absent storage makes callers use
		// internal storage.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes data only when it is over 1000 bytes, to the external per-app folder if mounted
	 * (creating it and overwriting any file), else to the supplied stream. That stream is closed
	 * only in the internal branch; otherwise it is left open for the caller.
	 */
	public static void storeMediaToStorage(String appPrefix, String fileName,
			byte[] data, FileOutputStream fosToInternalStorage) {
		if (DebugModeSetup.debugEnabledForMediaManager) {
			Debug.startMethodTracing("ZENVATRA");
		}
		if (data.length > 1000) {
			if (isExternalStorageUsable()) {
				String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + appPrefix;
				File externalFileDir = new File(dir);
				externalFileDir.mkdirs();
				File file = new File(externalFileDir, fileName);
				try {
					FileOutputStream fileOut = new FileOutputStream(file);
					fileOut.write(data);
					fileOut.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (DebugModeSetup.debugEnabledForMediaManager) {
					Debug.stopMethodTracing();
				}
			} else {
				try {
					// if no external storage usable store to internal
					// storage
					fosToInternalStorage.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fosToInternalStorage != null) {
						try {
							fosToInternalStorage.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (DebugModeSetup.debugEnabledForMediaManager) {
						Debug.stopMethodTracing();
					}
				}
			}
		}

	}

}
