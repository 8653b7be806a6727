/*
 * Opens the events screen after a normal start and checks name and description texts in pairs, in
 * display order. The undated tour comes first, and each dated description ends with its time span
 * in parentheses and a newline.
 */
package de.zenvatra.helgoland_app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;

import de.zenvatra.helgoland_app.events.EventActivity;

/** J8: the events in start order, with their dates. */
public class EventTest extends AppTestBase {

	@Test
	public void eventsAreListedInStartOrderWithTheirDates() throws Exception {
		startApp();
		EventActivity events = build(EventActivity.class, new Intent());
		assertEquals(Arrays.asList(
				"Inselführung", "Rundgang über Unter- und Oberland, jeden Tag ab der Landungsbrücke.\n",
				"Neujahrsschwimmen", "Anbaden im Nordstrand. (01.01.2027 11:00)\n",
				"Hummerfest", "Fest am Binnenhafen mit Musik. (10.07.2027 10:00 - 11.07.2027 18:00)\n"), texts(events));
	}
}
