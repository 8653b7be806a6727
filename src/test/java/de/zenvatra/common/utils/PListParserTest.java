/*
 * Checks that the plist parser turns an XML array of dicts into categories, places, events and
 * banners. Two helpers build the input: plist wraps a body in the XML prolog and one top-level
 * array, and value writes one key followed by a typed element. Each test hands such a document to
 * one conversion method of the shared parser and asserts field by field on the returned list.
 */
package de.zenvatra.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Event;
import de.zenvatra.common.domain.Place;

public class PListParserTest {

	private final PListParser parser = new PListParser();

	/**
	 * The body must already consist of dict elements, because the helper adds only the prolog, the
	 * plist element and the array around it.
	 */
	private static String plist(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n" + body + "</array>\n</plist>\n";
	}

	/**
	 * For example, value("id", "integer", "11") yields a key element with id followed by an
	 * integer element with 11. The type doubles as the element name, and the value is inserted
	 * unescaped, so callers write entities such as &amp; themselves.
	 */
	private static String value(String key, String type, String value) {
		return "\t<key>" + key + "</key>\n\t<" + type + ">" + value + "</" + type + ">\n";
	}

	@Test
	public void categoriesCarryTheirSubCategories() {
		// The escaped ampersand checks entity decoding: the expected text is "Museen & Kultur".
		String sub = "<dict>\n" + value("id", "integer", "11") + value("name", "string", "Museen &amp; Kultur")
				+ value("Thumbname", "string", "museum.png") + "</dict>\n";
		// The ukat array holds two dicts, and the second has a name but no id; only one
		// sub-category is expected, so a sub-dict without an id is dropped. The second top-level
		// dict has no ukat key, yet it still yields an empty list rather than null.
		List<Category> categories = parser.convertPlistToCategoryInformation(plist(
				"<dict>\n" + value("okat", "string", "Sehenswertes") + value("id", "integer", "1")
						+ "\t<key>ukat</key>\n<array>\n" + sub + "<dict>\n" + value("name", "string", "ohne id") + "</dict>\n</array>\n</dict>\n"
						+ "<dict>\n" + value("okat", "string", "Hotels") + value("id", "integer", "2") + "</dict>\n"));

		assertEquals(2, categories.size());
		assertEquals("Sehenswertes", categories.get(0).getText());
		assertEquals("1", categories.get(0).getId());
		assertEquals(1, categories.get(0).getUkat().size());
		Category museum = categories.get(0).getUkat().get(0);
		assertEquals("11", museum.getId());
		assertEquals("Museen & Kultur", museum.getText());
		assertEquals("museum.png", museum.getThumbname());
		assertEquals("2", categories.get(1).getId());
		assertEquals(0, categories.get(1).getUkat().size());
	}

	@Test
	public void imageDictsBelongToThePlaceBeforeThem() {
		// image2 has no Thumbname, which shows that a missing thumbnail reads back as an empty
		// string at that image's index.
		String image1 = "<dict>\n" + value("Bild", "string", "a.png") + value("Bildname", "string", "a.png")
				+ value("Thumbname", "string", "a_t.png") + "</dict>\n";
		String image2 = "<dict>\n" + value("Bild", "string", "b.png") + value("Bildname", "string", "b.png") + "</dict>\n";
		// The images sit in a Bilder array inside the place dict. The second place has no Bilder
		// array and carries a cleared value instead.
		List<Place> places = parser.convertPlistToPlaceInformation(plist(
				"<dict>\n" + value("id", "integer", "5") + value("Firma", "string", "Lange Anna") + value("Lat", "string", "54.18")
						+ value("Oberkat", "string", "1") + value("Oberkat2", "string", "2") + value("Unterkat", "string", "11")
						+ "\t<key>Bilder</key>\n<array>\n" + image1 + image2 + "</array>\n</dict>\n"
						+ "<dict>\n" + value("id", "integer", "6") + value("Firma", "string", "Ohne Bild") + value("cleared", "string", "1") + "</dict>\n"));

		assertEquals(2, places.size());
		Place anna = places.get(0);
		assertEquals("5", anna.getId());
		assertEquals("Lange Anna", anna.getCompany());
		assertEquals("54.18", anna.getLat());
		// Keys absent from the dict, such as Lng and the second sub-category, come back as empty
		// strings, not null.
		assertEquals("", anna.getLng());
		assertEquals("1", anna.getMainCategory1());
		assertEquals("2", anna.getMainCategory2());
		assertEquals("11", anna.getSubCategory1());
		assertEquals("", anna.getSubCategory2());
		// Image names and thumbnail names are parallel arrays: index 1 pairs b.png with an empty
		// thumbnail.
		assertEquals(2, anna.getImageSize());
		assertEquals("a.png", anna.getImagenames()[0]);
		assertEquals("a_t.png", anna.getThumbnames()[0]);
		assertEquals("b.png", anna.getImagenames()[1]);
		assertEquals("", anna.getThumbnames()[1]);
		assertEquals(0, places.get(1).getImageSize());
		assertEquals("1", places.get(1).getCleared());
	}

	@Test
	public void eventDatesGoIntoDescriptionAndStartDate() {
		// The four events cover start and end, start only, start equal to end, and no dates at
		// all.
		List<Event> events = parser.convertPlistToEventInformation(plist(
				"<dict>\n" + value("Name", "string", "Hummerfest") + value("id", "integer", "3") + value("Beschreibung", "string", "Fest")
						+ value("Von", "date", "2027-07-10T10:00:00Z") + value("Bis", "date", "2027-07-11T18:00:00Z") + "</dict>\n"
						+ "<dict>\n" + value("Name", "string", "Anbaden") + value("Beschreibung", "string", "Kalt")
						+ value("Von", "date", "2027-01-01T11:00:00Z") + "</dict>\n"
						+ "<dict>\n" + value("Name", "string", "Gleich") + value("Beschreibung", "string", "Kurz")
						+ value("Von", "date", "2027-02-02T09:30:00Z") + value("Bis", "date", "2027-02-02T09:30:00Z") + "</dict>\n"
						+ "<dict>\n" + value("Name", "string", "Führung") + value("Beschreibung", "string", "Täglich") + "</dict>\n"));

		assertEquals(4, events.size());
		assertEquals("Hummerfest", events.get(0).getName());
		assertEquals("3", events.get(0).getId());
		// Different start and end values are appended in parentheses as dd.MM.yyyy HH:mm, joined
		// by " - ", and the start day becomes the yyyyMMdd start date. The expected hours equal
		// the hours written in the input.
		assertEquals("Fest (10.07.2027 10:00 - 11.07.2027 18:00)", events.get(0).getDescription());
		assertEquals("20270710", events.get(0).getStartDate());
		assertEquals("Kalt (01.01.2027 11:00)", events.get(1).getDescription());
		assertEquals("20270101", events.get(1).getStartDate());
		// When the end equals the start, the time is printed only once.
		assertEquals("Kurz (02.02.2027 09:30)", events.get(2).getDescription());
		assertEquals("Täglich", events.get(3).getDescription());
		// Without dates the description stays bare, and the start date takes the fixed value
		// asserted here.
		assertEquals("20140101", events.get(3).getStartDate());
	}

	@Test
	public void onlyBannerDictsWithAnIdCount() {
		// The second dict has a Link but no id, so only the first banner is returned.
		List<Banner> banners = parser.convertPlistToBannerInformation(plist(
				"<dict>\n" + value("id", "integer", "1") + value("Link", "string", "www.example.org")
						+ value("Bannerbild", "string", "http://127.0.0.1/b.png") + value("Bannerbildname", "string", "b.png")
						+ value("Typ", "string", "2") + value("Kunde", "string", "Hafen") + "</dict>\n"
						+ "<dict>\n" + value("Link", "string", "ohne id") + "</dict>\n"));

		assertEquals(1, banners.size());
		Banner banner = banners.get(0);
		assertEquals("1", banner.getId());
		assertEquals("www.example.org", banner.getLink());
		assertEquals("http://127.0.0.1/b.png", banner.getImage());
		assertEquals("b.png", banner.getImageName());
		assertEquals("2", banner.getType());
		assertEquals("Hafen", banner.getCustomer());
	}
}
