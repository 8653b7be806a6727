package de.zenvatra.helgoland_app.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.widget.LinearLayout;

import de.zenvatra.common.utils.DebugModeSetup;
import de.zenvatra.helgoland_app.R;

public class ListMainCategoryItemsActivity extends BaseCategoryActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // When the debug flag is set, method tracing wraps the whole creation, including the
        // layout build.
        if (DebugModeSetup.debugEnabledForActivity) {
            Debug.startMethodTracing("ListMainCategoryItemsActivityOnCreate");
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		LinearLayout okatLayout = createMainListLayout(this);
		// A null layout leaves the XML list layout from the line above in place.
		if (okatLayout != null) {		
			setContentView(okatLayout);
		}
		if (DebugModeSetup.debugEnabledForActivity) {
			Debug.stopMethodTracing();
		}
	}
	
	@Override
	public void handleClick(String text, String id, boolean isPlace) {
		handleClickListMainCategoryActivity(this, text, id, isPlace);
	}
	
	/**
	 * Back opens the category list and finishes this screen, so it is not left in the back stack.
	 */
	@Override
	public void handleBackClick() {
		Intent i = new Intent(this, CategoryActivity.class);
    	startActivity(i);
		finish();
	}
}
