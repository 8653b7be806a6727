/*
 * Shows the category list. The XML list layout is set first and is then replaced by the layout
 * that createCategoryLayout builds. Clicks go to the inherited category-click handler.
 */
package de.zenvatra.helgoland_app.category;

import android.os.Bundle;
import android.widget.LinearLayout;

import de.zenvatra.helgoland_app.R;

public class CategoryActivity extends BaseCategoryActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		LinearLayout okatLayout = createCategoryLayout(this);
		setContentView(okatLayout);
	}
	
	@Override
	public void handleClick(String text, String id, boolean isPlace) {
		handleClickInCategoryActivity(this, text, id, isPlace);
	}
}
