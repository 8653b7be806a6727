/*
 * Serves a ViewPager one page per image name in the gallery array, each page being a full-size
 * ImageView. The image is loaded by MediaManager.loadImageOrDefaultImage from the assets,
 * resources, internal-stored list and expansion version given to the constructor, which falls back
 * to the default drawable. The pager calls getCount, instantiateItem and destroyItem, and the
 * ImageView itself serves as the page key.
 */
package de.zenvatra.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * The Class ImageAdapter.
 *
 */
public class ImageAdapter extends PagerAdapter {

    Context context;

    /**
     * The gallery images.
     */
    private String[] galImages = null;

    /**
     * The appprefix.
     */
    private String appPrefix = "";

    /**
     * The assets.
     */
    private AssetManager assets;

    private int expansionFileMainVersion;

    private String packageName;

    /**
     * The default drawable.
     */
    private Drawable defaultDrawable = null;

    /**
     * The file path to internal stored image.
     */
    private File filePathToInternalStoredImage = null;

    /**
     * The Resources object.
     */
    private Resources resources = null;

    private String[] listOfInternalStoredImages = null;

    /**
     * Instantiates a new image adapter.
     *
     * @param inContext the context (Activity)
     */
    public ImageAdapter(AssetManager aAssets, Context inContext, final String[] aGalImages,
                        final String aAppPrefix, final Drawable aDefaultDrawable,
                        final File aFilePathToInternalStoredImage, final String[] aListOfInternalStoredImages,
                        final Resources aResources, final String aPackageName,
                        final int aExpansionFileMainVersion) {
        assets = aAssets;
        context = inContext;
        galImages = aGalImages;
        appPrefix = aAppPrefix;
        defaultDrawable = aDefaultDrawable;
        filePathToInternalStoredImage = aFilePathToInternalStoredImage;
        resources = aResources;
        listOfInternalStoredImages = aListOfInternalStoredImages;
        packageName = aPackageName;
        expansionFileMainVersion = aExpansionFileMainVersion;
    }

    /**
     * A null name array yields zero pages, so instantiateItem is never asked to index it.
     */
    public int getCount() {
        if (galImages == null) {
            return 0;
        }
        return galImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView as the key, so an identity check matches each page
        // to its view.
        return view == object;
    }

    /**
     * make viewPage
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setPadding(0, 0, 0, 0);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        // Position ranges from 0 to getCount() - 1 and selects the image name for this page.
        imageView.setImageDrawable(getImageFromString(galImages[position]));

        // Index 0 inserts the new view at the front of the container's children.
        container.addView(imageView, 0);

        return imageView;
    }

    private Drawable getImageFromString(final String aImageName) {
        // The candidate file sits in the parent directory of filePathToInternalStoredImage, so
        // that field must not be null. For example, a parent "/files" and name "a.png" give
        // "/files/a.png". No load listeners are passed.
        return MediaManager.loadImageOrDefaultImage(assets, appPrefix, aImageName, defaultDrawable, null, null,
                new File(filePathToInternalStoredImage.getParent() + "/" + aImageName), listOfInternalStoredImages,
                resources, packageName, expansionFileMainVersion);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so the cast holds for pages
        // this adapter created.
        container.removeView((ImageView) object);

    }

}
