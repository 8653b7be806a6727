/*
 * Base for the app's activities: a shared options menu, whose item ids and target activity classes
 * subclasses fill in, and an about page built in code from one place record. Selecting a known
 * menu item starts the matching activity with FLAG_ACTIVITY_CLEAR_TOP and finishes this one. The
 * main item goes back to the last sub category, else the last main category, else the category
 * list, as read from Helper's static fields. createAboutLayout opens the DataAccessService that
 * onResume and onPause later reopen and close, and Back ends the whole process.
 */
package de.zenvatra.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Place;

import java.util.regex.Pattern;

public abstract class CommonBaseActivity extends Activity {

	/**
	 * menuId is the menu resource inflated in onCreateOptionsMenu; the other ids are compared with
	 * the selected item's id, so subclasses must set them before the menu is used.
	 */
	protected int menuId;
	protected int menuMainId;
	protected int menuMapId;
	protected int menuAboutId;
	protected int menuSearchId;
	protected int menuEventsId;
	
	/**
	 * Activity classes started by the menu handlers; subclasses assign them.
	 */
	protected Class categoryActivity;
	protected Class listMainCategoryItemsActivity;
	protected Class listSubCategoryItemsActivity;
	protected Class mapActivity;
	protected Class aboutActivity;
	protected Class eventsActivity;
	protected Class distanceSearchActivity;

	/**
	 * setTextSize(float) reads this in scaled pixels.
	 */
	private final float aboutTextSize = 16;
	
	/**
	 * Compares the item id with each configured id in turn. A match starts its activity, finishes
	 * this one and returns true; an unmatched id falls through to the platform handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == menuMainId){
			// Most specific first: a stored sub category wins over a main category, and with
			// neither the top-level category list opens. Helper's ids are checked by length, so an
			// empty string counts as unset.
			if ( Helper.lastSubCategoryId.length() > 0 ) {
                Intent intent = new Intent(this, listSubCategoryItemsActivity);
                // CLEAR_TOP removes the activities above an existing instance of the target in the
                // task, so repeated menu use does not pile up screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The list is reopened from the remembered id and label in Helper, not from any
                // state of this activity.
                Bundle b = new Bundle();
                b.putString("subCat", Helper.lastSubCategoryId);
                b.putString("subCatText", Helper.lastSubCategoryText);
                intent.putExtras(b);
                startActivity(intent);
                // Finishing here leaves only the new screen in front.
                finish();
            }else if(Helper.lastMainCategoryId.length() > 0){
            	Intent intent = new Intent(this, listMainCategoryItemsActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putString("mainCat", Helper.lastMainCategoryId);
                b.putString("mainCatText", Helper.lastMainCategoryText);
                intent.putExtras(b);
                startActivity(intent);
                finish();
            }else{
            	Intent intent = new Intent(this, categoryActivity);
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);
                finish();
            }
            return true;
		}else if(item.getItemId() == menuMapId){
			Intent intent = new Intent(this, mapActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
		}else if(item.getItemId() == menuAboutId){
			Intent intent = new Intent(this, aboutActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
		}else if(item.getItemId() == menuSearchId){
			Intent intent = new Intent(this, distanceSearchActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
		}else if(item.getItemId() == menuEventsId){
			Intent intent = new Intent(this, eventsActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
		}
		
		// Unmatched items reach the platform handler, which returns false for them.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(menuId, menu);
		// Returning true is what makes the menu show.
		return true;
	}
	
/**
 * Created only by createAboutLayout, so it stays null in subclasses that never call it; the null
 * checks in onResume and onPause rely on that.
 */
private DataAccessService dataAccessService;
	
	/**
	 * Shows the place with id aboutId as a scrolling column of text rows inside a padded vertical
	 * layout. If no place is found, the page stays empty and Helper's last place is left
	 * unchanged. The phone, mobile, fax, mail and homepage rows appear only when their value is
	 * non-null and non-empty.
	 */
	protected void createAboutLayout(String aboutId, int padding){
		// create a LinearLayout with everything
		LinearLayout placeLayout = new LinearLayout(this);
		LinearLayout.LayoutParams placeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						   LinearLayout.LayoutParams.MATCH_PARENT); 
		placeLayout.setOrientation(LinearLayout.VERTICAL);
		placeLayout.setLayoutParams(placeLayoutParams);
		placeLayout.setPadding(padding,padding,padding,padding);
		
		// Opened read-only before the lookup; this same instance is closed in onPause and reopened
		// in onResume.
		dataAccessService = new DataAccessService(this);
		dataAccessService.openReadOnly();
		Place aPlace = dataAccessService.getPlaceById(aboutId);
		
		ScrollView scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						   LinearLayout.LayoutParams.WRAP_CONTENT); 
		scrollView.setLayoutParams(scrollLayoutParams);
		
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Reuses the MATCH_PARENT params of the outer layout.
		contentLayout.setLayoutParams(placeLayoutParams);
		
		if ( aPlace != null ) {
			// add title
		    TextView title = new TextView(this);
		    title.setText(aPlace.getCompany()+"\n");
		    title.setTextSize(aboutTextSize);
		    contentLayout.addView(title);
		    
		    // add short desc
		    TextView desc = new TextView(this);
		    desc.setText(aPlace.getDescription()+"\n");
		    desc.setTextSize(aboutTextSize);
		    contentLayout.addView(desc);
		    
		    // add adress
		    TextView adress = new TextView(this);
		    // Joined as "prename lastname, street, zip place", e.g. "Anna Muster, Hauptstr. 1,
		    // 12345 Stadt".
		    adress.setText(aPlace.getPreName() + " " + aPlace.getLastName() + ", " + aPlace.getStreet() + ", " + aPlace.getZip() + " " + aPlace.getPlace());
		    adress.setTextSize(aboutTextSize);
		    contentLayout.addView(adress);
		    
		    if(aPlace.getPhone() != null && aPlace.getPhone().length() > 0){
		    	TextView phone = new TextView(this);
		    	phone.setText("Telefon: "+aPlace.getPhone());
		    	phone.setTextSize(aboutTextSize);
			    contentLayout.addView(phone);
		    }
		    
		    if(aPlace.getMobilPhone() != null && aPlace.getMobilPhone().length() > 0){
		    	TextView mob = new TextView(this);
		    	mob.setText("Mobile: "+aPlace.getMobilPhone());
		    	mob.setTextSize(aboutTextSize);
			    contentLayout.addView(mob);
		    }
		    
		    if(aPlace.getFax() != null && aPlace.getFax().length() > 0){
		    	TextView fax = new TextView(this);
		    	fax.setText("Fax: "+aPlace.getFax());
		    	fax.setTextSize(aboutTextSize);
			    contentLayout.addView(fax);
		    }
		    
		    if(aPlace.getMail() != null && aPlace.getMail().length() > 0){
		    	TextView mail = new TextView(this);
		    	mail.setText("Mail: "+aPlace.getMail());
		    	mail.setTextSize(aboutTextSize);
			    contentLayout.addView(mail);
		    }
		    
		    if(aPlace.getHomepage() != null && aPlace.getHomepage().length() > 0){
		    	TextView homepage = new TextView(this);
		    	// The autolink mask together with LinkMovementMethod makes the web address
		    	// tappable; without the movement method the link is drawn but ignores taps.
		    	homepage.setAutoLinkMask(Linkify.WEB_URLS);
		    	homepage.setText(aPlace.getHomepage());
		    	homepage.setTextSize(aboutTextSize);
		    	homepage.setMovementMethod(LinkMovementMethod.getInstance());
			    contentLayout.addView(homepage);
		    }
		   
		    // Only the latitude decides whether the map link row appears.
		    if(aPlace.getLat() != null && aPlace.getLat().length() > 0) {
		    	TextView mapLink = new TextView(this);
		    	// Builds a Google Maps link that uses the place's coordinates, each wrapped in
		    	// braces, as both destination (daddr) and start (saddr).
		    	mapLink.setText("http://maps.google.com/maps?daddr={"+aPlace.getLat()+"},{"+aPlace.getLng()+"}&saddr={"+aPlace.getLat()+"},{"+aPlace.getLng()+"}");
		    	mapLink.setTextSize(aboutTextSize);
		    	// The whole text is the link; WEB_URLS would stop at the first brace.
		    	Linkify.addLinks(mapLink, Pattern.compile(".+"), null);
		    	mapLink.setMovementMethod(LinkMovementMethod.getInstance());
			    contentLayout.addView(mapLink);
		    }
		}
		
		scrollView.addView(contentLayout);
		placeLayout.addView(scrollView);
		// Only a found place is remembered: as the last place, with About as the last activity
		// type.
		if(aPlace != null){
			Helper.setLastPlace(aboutId, aPlace.getCompany());
			Helper.setLastActivityType(ActivityType.About);
		}
		// The whole tree is built in code, so no layout resource is needed.
		setContentView(placeLayout);
	}
	
	/**
	 * Reopens the connection closed in onPause, if createAboutLayout made one.
	 */
	@Override
    protected void onResume() {
        if ( dataAccessService != null ) {
            dataAccessService.openReadOnly();
        }
        super.onResume();
    }

    /**
     * Closes the connection while the screen is not in front.
     */
    @Override
    protected void onPause() {
        if ( dataAccessService != null ) {
            dataAccessService.close();
        }
        super.onPause();
    }
    
    /**
     * Back ends the whole process through System.exit instead of returning to a previous activity.
     */
    @Override
	public void onBackPressed() {
    	System.exit(1);
	}
}
