/*
 * Runs under Robolectric against the application context. Each test builds domain objects with
 * small helpers, stores them through a refresh method and reads them back through the queries the
 * screens use. One test calls DataAccessHelper directly with an explicit database.
 */
package de.zenvatra.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Place;

/** The database helpers through the service that the screens use. */
@RunWith(RobolectricTestRunner.class)
public class DataAccessServiceTest {

	private DataAccessService service;

	@Before
	public void openService() {
		service = new DataAccessService(RuntimeEnvironment.getApplication());
		// A new service per test, with cleanCache run first, as StartActivity does after loading.
		service.cleanCache();
	}

	/**
	 * Sets only subCategory1 of the twelve category slots; the others stay null. The description
	 * is set to an empty string.
	 */
	private static Place place(String id, String company, String street, String subCategory, String cleared) {
		Place place = new Place();
		place.setId(id);
		place.setCompany(company);
		place.setStreet(street);
		place.setDescription("");
		place.setSubCategory1(subCategory);
		place.setCleared(cleared);
		return place;
	}

	private static Category category(String id, String text, Category... subs) {
		Category category = new Category();
		category.setId(id);
		category.setText(text);
		// With no subs given, Arrays.asList returns an empty, fixed-size list.
		category.setUkat(Arrays.asList(subs));
		return category;
	}

	private static List<String> companies(List<Place> places) {
		List<String> result = new ArrayList<>();
		for (Place place : places) {
			result.add(place.getCompany());
		}
		return result;
	}

	@Test
	public void categoriesAreInsertedOrUpdatedWithTheirSubCategories() {
		// The first refresh stores main 1 "Alt" with subs 11 and 12. The second renames main 1 to
		// "Neu" with only sub 13 and adds main 2. So two mains remain, and main 1 lists just 13,
		// which shows that subs missing from a refresh are dropped.
		service.refreshCategories(Arrays.asList(category("1", "Alt", category("11", "Natur"), category("12", "Kultur"))));
		service.refreshCategories(Arrays.asList(category("1", "Neu", category("13", "Strand")), category("2", "Hotels")));

		List<Category> mains = service.getMainCategories();
		assertEquals(2, mains.size());
		assertEquals("Neu", mains.get(0).getText());
		List<Category> subs = service.getSubCategoriesByMainCategory("1");
		assertEquals(1, subs.size());
		assertEquals("13", subs.get(0).getId());
		assertEquals("Strand", subs.get(0).getText());
	}

	@Test
	public void placesAreUpdatedAndTheirCategoryMappingsReplaced() {
		service.refreshPlaces(Arrays.asList(place("1", "Alt", "Weg", "11", "0")));
		// The same id with another company and sub category updates the row. The next lines check
		// that the old mapping under "11" is gone.
		service.refreshPlaces(Arrays.asList(place("1", "Neu", "Weg", "12", "0")));

		assertEquals(Arrays.asList("Neu"), companies(service.getAllPlaces()));
		assertEquals(0, service.getPlacesBySubCategory("11").size());
		assertEquals(Arrays.asList("Neu"), companies(service.getPlacesBySubCategory("12")));
	}

	@Test
	public void clearedPlacesAndDuplicatesAreLeftOut() {
		// Place 4 is cleared "1" and so is left out. Place 2 has an empty cleared value and is
		// kept. Places 1 and 2 share company and street, so sub category 11 lists two entries,
		// while getAllPlaces returns three.
		service.refreshPlaces(Arrays.asList(
				place("1", "Hafen", "Kai 1", "11", "0"),
				place("2", "Hafen", "Kai 1", "11", ""),
				place("3", "Hafen", "Kai 2", "11", "0"),
				place("4", "Zu", "Kai 3", "11", "1")));

		assertEquals(Arrays.asList("Hafen", "Hafen"), companies(service.getPlacesBySubCategory("11")));
		assertEquals(3, service.getAllPlaces().size());
		assertNull(service.getPlaceById("4"));
	}

	@Test
	public void theAppDatabaseHelperReadsSeveralPlacesWithTheirImages() {
		DataAccessHelper helper = new DataAccessHelper(RuntimeEnvironment.getApplication());
		List<Place> places = new ArrayList<>();
		for (String id : new String[]{"1", "2"}) {
			Place place = place(id, "Hafen " + id, "Kai", "11", "0");
			place.setMainCategory1("5");
			place.setImageSize(1);
			place.setImages(new String[]{"bild" + id + ".png"});
			// Null slots in the parallel arrays must survive being written and read.
			place.setThumbs(new String[]{null});
			place.setImagenames(new String[]{"bild" + id + ".png"});
			place.setThumbnames(new String[]{null});
			place.setTimestamps(new String[]{null});
			places.add(place);
		}
		helper.insertOrUpdatePlaces(helper.getWritableDatabase(), places);

		List<Place> read = helper.getPlacesByMainCategory(helper.getWritableDatabase(), "5");
		// Checks that each place's image row stays with its own place, both in the list and in the
		// lookup by id.
		assertEquals(Arrays.asList("Hafen 1", "Hafen 2"), companies(read));
		assertEquals("bild2.png", read.get(1).getImagenames()[0]);
		assertEquals("bild1.png", helper.getPlaceById(helper.getWritableDatabase(), "1").getImagenames()[0]);
	}

	@Test
	public void aRandomBannerIsOfTheAskedType() {
		List<Banner> banners = new ArrayList<>();
		for (String[] values : new String[][]{{"1", "1"}, {"2", "2"}, {"3", "2"}}) {
			Banner banner = new Banner();
			banner.setId(values[0]);
			banner.setType(values[1]);
			banners.add(banner);
		}
		service.refreshBanner(banners);

		// Repeated because the pick is random. Type "1" has one banner, so its id is fixed. Type
		// "2" has two banners, so only the type is checked.
		for (int i = 0; i < 10; i++) {
			assertEquals("1", service.getRandomBanner("1").getId());
			assertEquals("2", service.getRandomBanner("2").getType());
		}
		assertNull(service.getRandomBanner("3"));
	}
}
