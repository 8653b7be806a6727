/*
 * Opens the map from the overview's options menu and checks its markers, camera bounds and info
 * window, then the way to a place and back. googleMap reaches the map through the fragment with id
 * map. That map object exposes the markers as text rows, the camera bounds and the info window
 * currently shown. A second place with a duplicate name is stored first, to check which of the two
 * a marker opens.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.zenvatra.common.database.DataAccessService;
import de.zenvatra.common.domain.Place;
import de.zenvatra.helgoland_app.category.CategoryActivity;
import de.zenvatra.helgoland_app.map.MapActivity;
import de.zenvatra.helgoland_app.place.PlaceActivity;

/** J6: the map of all places, a marker's info window and the way to the place and back. */
public class MapTest extends AppTestBase {

	private static GoogleMap googleMap(MapActivity map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void mapShowsAllPlacesAndOpensOneFromItsInfoWindow() throws Exception {
		CategoryActivity overview = startApp();
		// a second place of the same name, which comes after the first on the map
		Place branch = new Place();
		branch.setId("109");
		branch.setCompany("Museum Helgoland");
		branch.setPreName("Nordbau");
		branch.setDescription("Die Ausstellung im Nordbau.");
		branch.setCommercial("");
		branch.setCleared("");
		branch.setLat("54.1830");
		branch.setLng("7.8850");
		new DataAccessService(overview).refreshPlaces(Arrays.asList(branch));
		Menu menu = new RoboMenu(overview);
		overview.onCreateOptionsMenu(menu);
		overview.onOptionsItemSelected(menu.findItem(R.id.menu_map));
		MapActivity map = next(overview, MapActivity.class);

		GoogleMap googleMap = googleMap(map);
		List<String> titles = new ArrayList<>();
		for (TextView row : googleMap.getMarkerRows()) {
			titles.add(row.getText().toString());
		}
		// Two rows are titled Museum Helgoland. The second place of that name comes later on the
		// map, so index 5 is the first one, and the place it opens must show the original
		// description rather than the branch's.
		assertEquals(Arrays.asList("Hotel am Meer", "Restaurant Klippe", "Hummerbuden", "Lange Anna", "Lummenfelsen",
				"Museum Helgoland", "Museum Helgoland", "Über diesen Stadtführer"), titles);
		LatLngBounds bounds = googleMap.getCameraBounds();
		// The expected southern and northern edges span the stored places. The branch at 54.1830
		// lies between them, so it does not move them.
		assertEquals(54.1788, bounds.southwest.latitude, 1e-9);
		assertEquals(54.1886, bounds.northeast.latitude, 1e-9);

		googleMap.getMarkerRows().get(5).performClick();
		TextView title = googleMap.getShownInfoWindow().findViewById(R.id.infowindow_title);
		assertEquals("Museum Helgoland", title.getText().toString());

		googleMap.getShownInfoWindow().performClick();
		PlaceActivity place = next(map, PlaceActivity.class);
		assertEquals("Museum Helgoland\n", texts(place).get(1));
		assertEquals("Inselgeschichte von der Steinzeit bis heute.\n", texts(place).get(2));

		// Back from a place opened through the map starts the map again.
		back(place);
		next(place, MapActivity.class);
	}
}
