/*
 * Collects timing samples and cache hit and miss counts in public static fields that any code can
 * add to, and writes a summary to the Android log on request. logLoadTimes averages each timing
 * list through getAverage and logs its sample count and its average, labelled as milliseconds,
 * followed by the current value of each counter. Nothing in this class clears the lists or
 * counters, so each summary covers everything recorded since the class was loaded.
 */
package de.zenvatra.common.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PerformanceHelper {
	
	private static String TAG = "PerformanceHelper";
	
	/**
	 * Plain ArrayLists with no locking in this class; getAverage reads a copy of each.
	 */
	public static List<Long> loadTimesPlistParsing = new ArrayList<>();
	

	public static List<Long> loadTimesPlistConvertPlistToPlaceInformation = new ArrayList<>();
	
	public static List<Long> loadTimesPlistConvertPlistToBannerInformation = new ArrayList<>();
	public static List<Long> loadTimesPlistConvertPlistToCategoryInformation = new ArrayList<>();

	public static List<Long> loadTimesLoadImageOrDefaultImage = new ArrayList<>();
	public static List<Long> loadTimesLoadIDefaultImage = new ArrayList<>();
	public static List<Long> loadTimesIsMediaStored = new ArrayList<>();
	public static List<Long> loadTimesloadImage = new ArrayList<>();
	public static List<Long> loadTimesCalculateHeight = new ArrayList<>();
	public static List<Long> loadTimesImageFromZip = new ArrayList<>();
	
	/**
	 * The counters are AtomicIntegers, so increments from several threads are not lost.
	 */
	public static AtomicInteger chacheHitIsMediaStored = new AtomicInteger();
	public static AtomicInteger chacheMissedIsMediaStored = new AtomicInteger();
	public static AtomicInteger chacheHitCalculateHeight = new AtomicInteger();
	public static AtomicInteger chacheMissedCalculateHeight = new AtomicInteger();
	public static AtomicInteger chacheHitGetMainCategories = new AtomicInteger();
	public static AtomicInteger chacheMissedGetMainCategories = new AtomicInteger();
	
	/**
	 * All averages are computed before any logging; a list with no samples is reported with count
	 * 0 and average 0.0.
	 */
	public static void logLoadTimes() {
		
		Double avGloadTimesPlistParsing = getAverage(loadTimesPlistParsing);
		Double avGloadTimesPlistConvertPlistToPlaceInformation = getAverage(loadTimesPlistConvertPlistToPlaceInformation);		
		Double avGloadTimesPlistConvertPlistToBannerInformation = getAverage(loadTimesPlistConvertPlistToBannerInformation);
		Double avGloadTimesPlistConvertPlistToCategoryInformation = getAverage(loadTimesPlistConvertPlistToCategoryInformation);

		Double avGloadTimesLoadImageOrDefaultImage = getAverage(loadTimesLoadImageOrDefaultImage);
		Double avGloadTimesLoadIDefaultImage = getAverage(loadTimesLoadIDefaultImage);
		Double avGloadTimesIsMediaStored = getAverage(loadTimesIsMediaStored);
		Double avGloadTimesloadImage = getAverage(loadTimesloadImage);
		Double avGloadTimesCalculateHeight = getAverage(loadTimesCalculateHeight);		
		Double avGloadTimesImageFromZip = getAverage(loadTimesImageFromZip);
		
		
		Log.i(TAG, "averagePlistParsing:" + loadTimesPlistParsing.size() + 
				" times with average " + avGloadTimesPlistParsing + " ms");
		Log.i(TAG, "loadTimesPlistConvertPlistToPlaceInformation:" + loadTimesPlistConvertPlistToPlaceInformation.size() + 
				" times with average " + avGloadTimesPlistConvertPlistToPlaceInformation + " ms");
		Log.i(TAG, "loadTimesPlistConvertPlistToBannerInformation:" + loadTimesPlistConvertPlistToBannerInformation.size() + 
				" times with average " + avGloadTimesPlistConvertPlistToBannerInformation + " ms");
		Log.i(TAG, "loadTimesPlistConvertPlistToCategoryInformation:" + loadTimesPlistConvertPlistToCategoryInformation.size() + 
				" times with average " + avGloadTimesPlistConvertPlistToCategoryInformation + " ms");
		
		Log.i(TAG, "loadTimesLoadImageOrDefaultImage:" + loadTimesLoadImageOrDefaultImage.size() + 
				" times with average " + avGloadTimesLoadImageOrDefaultImage + " ms");
		Log.i(TAG, "loadTimesLoadIDefaultImage:" + loadTimesLoadIDefaultImage.size() + 
				" times with average " + avGloadTimesLoadIDefaultImage + " ms");
		Log.i(TAG, "loadTimesIsMediaStored:" + loadTimesIsMediaStored.size() + 
				" times with average " + avGloadTimesIsMediaStored + " ms");
		Log.i(TAG, "loadTimesloadImage:" + loadTimesloadImage.size() + 
				" times with average " + avGloadTimesloadImage + " ms");
		Log.i(TAG, "loadTimesCalculateHeight:" + loadTimesCalculateHeight.size() + 
				" times with average " + avGloadTimesCalculateHeight + " ms");
		Log.i(TAG, "loadTimesCalculateHeight:" + loadTimesCalculateHeight.size() + 
				" times with average " + avGloadTimesCalculateHeight + " ms");
		Log.i(TAG, "loadTimesImageFromZip:" + loadTimesImageFromZip.size() + 
				" times with average " + avGloadTimesImageFromZip + " ms");
		
		
		// intValue reads the counter's current value without resetting it.
		Log.i(TAG, "chacheHitIsMediaStored:" + chacheHitIsMediaStored.intValue());
		Log.i(TAG, "chacheMissedIsMediaStored:" + chacheMissedIsMediaStored.intValue());
		
		Log.i(TAG, "chacheHitCalculateHeight:" + chacheHitCalculateHeight.intValue());
		Log.i(TAG, "chacheMissedCalculateHeight:" + chacheMissedCalculateHeight.intValue());
		
		Log.i(TAG, "chacheHitGetMainCategories:" + chacheHitGetMainCategories.intValue());
		Log.i(TAG, "chacheMissedGetMainCategories:" + chacheMissedGetMainCategories.intValue());
		
	}

	private static Double getAverage(List<Long> list) {
		Double result;
		// An empty list gives 0.0 instead of a division by zero.
		if (list.size() == 0) {
			result = 0.0;
		}else{
			
			// The copy is summed and divided by its own size, so the count and the sum match even
			// if the list grows meanwhile; samples 10, 20 and 40 give 70 / 3 ≈ 23.33.
			List<Long> safeCopy = new ArrayList<>(list);
			Double overall = 0.0;
			for(Long time:safeCopy){
				overall += time;
			}
			result = overall/safeCopy.size();
			
		}
		
		return result;
	}

}
