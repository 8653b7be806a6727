/*
 * Drives the about screen and a list banner through the running app. The about test reads every
 * text view in layout order, then clicks the URL span of the homepage line and the map line and
 * checks the data of the intent each click starts. The banner test opens the first main category,
 * clicks the banner button and expects a view intent for its link.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import de.zenvatra.helgoland_app.about.AboutActivity;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.category.ListMainCategoryItemsActivity;

/** J9 and J11: the about page and the banner. */
public class AboutAndBannerTest extends AppTestBase {

	@Test
	public void aboutShowsTheAboutPlace() throws Exception {
		startApp();
		AboutActivity about = build(AboutActivity.class, new Intent());
		// The strings are compared exactly, including the trailing newlines on the title and the
		// description, so any change to the shown about data or to the layout order fails here.
		List<String> texts = texts(about);
		assertEquals(Arrays.asList(
				"Über diesen Stadtführer\n",
				"Ein kleiner Stadtführer für Helgoland: Sehenswürdigkeiten, Essen, Übernachten und Termine.\n",
				"Zenvatra Apps, Lung Wai 1, 27498 Helgoland",
				"Telefon: 04725/9999",
				"Mail: info@example.org",
				"www.example.org",
				"http://maps.google.com/maps?daddr={54.1815},{7.8860}&saddr={54.1815},{7.8860}"), texts);

		// the homepage and the map link open as links
		for (String link : Arrays.asList("http://www.example.org", texts.get(6))) {
			TextView view = textView(about, link.replace("http://www.", "www."));
			URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
			// Clicking the first URL span starts a view activity whose data string is the span's
			// link.
			spans[0].onClick(view);
			assertEquals(link, shadowOf(about).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void theListBannerOpensItsLinkAsHttpUrl() throws Exception {
		CategoryActivity overview = startApp();
		tap(overview, "Sehenswürdigkeiten");
		ListMainCategoryItemsActivity mainList = next(overview, ListMainCategoryItemsActivity.class);

		// the title row's back button comes first, then the portrait banner
		ImageButton banner = find(content(mainList), ImageButton.class).get(1);
		// A positive intrinsic width shows that a banner image was really set as the button's
		// background.
		assertTrue(banner.getBackground().getIntrinsicWidth() > 0);
		banner.performClick();
		Intent intent = shadowOf(mainList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.org/hummerbude", intent.getDataString());
	}
}
