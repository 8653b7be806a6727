/*
 * Shows the items of a sub category. The XML list layout is set first and then replaced by the
 * layout that createListSubCategoryLayout builds. Clicks go to the inherited handler. Back returns
 * to the main-category list, taking along the remembered main category, and resets the stored
 * sub-category and place selection.
 */
package de.zenvatra.helgoland_app.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.widget.LinearLayout;

import de.zenvatra.common.utils.DebugModeSetup;
import de.zenvatra.common.utils.Helper;
import de.zenvatra.helgoland_app.R;

public class ListSubCategoryItemsActivity extends BaseCategoryActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if (DebugModeSetup.debugEnabledForActivity) {
            Debug.startMethodTracing("ListSubCategoryItemsActivityOnCreate");
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		LinearLayout layout = createListSubCategoryLayout(this);
		setContentView(layout);
		if (DebugModeSetup.debugEnabledForActivity) {
			Debug.stopMethodTracing();
		}
	}
	
	@Override
	public void handleClick(String text, String id, boolean isPlace) {
		handleClickInListSubCategoryItemsActivity(this, text, id, isPlace);
	}
	
	@Override
	public void handleBackClick() {
		Intent i = new Intent(this, ListMainCategoryItemsActivity.class);
		// The main category id and text go into the extras only when an id was recorded; with an
		// empty id the intent carries no extras.
		if (Helper.lastMainCategoryId.length() >  0)
		{
			Bundle b = new Bundle(); 
			b.putString("mainCat", Helper.lastMainCategoryId);
			b.putString("mainCatText", Helper.lastMainCategoryText);
			i.putExtras(b);
		}
		// Resets the stored sub-category id and place id and text before leaving.
		Helper.lastSubCategoryId = "";
		Helper.lastSubCategoryId = "";
		Helper.lastPlaceId = "";
		Helper.lastPlaceText = "";
    	startActivity(i);
		// Finishing after the start leaves no copy of this screen behind the main list.
		finish();
	}
}
