package de.zenvatra.common.viewpagerindicator;

/**
 * Lets an indicator show an icon for each page, alongside getCount.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	int getCount();
}
