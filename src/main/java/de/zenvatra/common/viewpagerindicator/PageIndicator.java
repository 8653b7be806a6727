package de.zenvatra.common.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Being an OnPageChangeListener, an indicator receives the pager's page events.
 * setOnPageChangeListener lets callers receive those events too.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {	
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view that implements the interface
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view The view that implements the interface
     * @param initialPosition The initial position the indicator should 
     *        reflect
     */
     void setViewPager(ViewPager view, int initialPosition);

    /**
     *  Bind the indicator to the ViewPager's current item.
     *
     * @param item The item to set as the current item.
     */
     void setCurrentItem(int item);

    /**
     * Registers a callback to be invoked when a change happens.
     *
     * @param listener The callback that should be called
     */
     void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notifies the Adapter of data changes.
     */
     void notifyDataSetChanged();
}
