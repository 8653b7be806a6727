/*
 * Turns plist text into lists of domain objects by plain string searching rather than an XML
 * parser. Each convert method splits the text on a marker and then pulls single values out of each
 * piece with extractValue, which finds a key tag and cuts up to the next closing value tag.
 * Places, banners and subcategories are cut on "<dict>", main categories on "<key>okat" and events
 * on ">Name<". readPlist turns a stream into the string these methods take. No state is kept
 * between calls, so each method can be called on its own.
 */
package de.zenvatra.common.utils;

import de.zenvatra.common.domain.Banner;
import de.zenvatra.common.domain.Category;
import de.zenvatra.common.domain.Event;
import de.zenvatra.common.domain.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class PListParser {
	
	private static String TAG = PListParser.class.getName();

	/**
	 * Extrahiert eine Value aus PList
	 * @param plist Plist-Content
	 * @param key identifiziert Suchbaum
	 * @param signature identifiziert Suchbaum
	 */
	@Deprecated
	private String extractValue(String plist,
			String key, String signature) {
		// Returns the text between "<key>key</key>" and the next "</signature>" after it, with
		// both tags removed, "&amp;" turned into "&" and the result trimmed. Returns "" when
		// either tag is missing or the key sits at position 0. Because the search includes the
		// closing key tag, "Oberkat" does not match "Oberkat2".
		int idx_key_start =0;
		int idx_key_end = 0;
		String result = "";
		
		idx_key_start = plist.indexOf("<key>" + key + "</key>");
		// Searching from idx_key_start+1 makes this the first closing tag after the key; when the
		// key is missing, idx_key_start is -1 and the search starts at 0, but the start test below
		// still rejects the result.
		idx_key_end = plist.indexOf("</" + signature + ">",idx_key_start+1);
		
		if ((idx_key_start>0) && (idx_key_end>0)) {
			String val = plist.substring(idx_key_start, idx_key_end);
			val = val.replace("<key>" + key + "</key>", "");
			val = val.replace("</" + signature + ">", "");
			result = val.replace("<" + signature + ">", "");		
			result = result.replace("&amp;", "&").replace("amp;", "&").trim();
		}
		
 		return result;
	}
	
	@Deprecated
	public List<Place> convertPlistToPlaceInformation (String plist) {
		
		List<Place> placelistTemp = new ArrayList<Place>();
		
		/* in place dict elemente umwandeln */
		
		String [] placestring = plist.split("<dict>");
		
		// These arrays belong to the place added most recently; they are reset whenever a new
		// place dict is met and hold at most 10 images.
		int imageSize = 0;
		String[] images = new String[10];
		String[] thumbs = new String[10];

		String[] imagenames = new String[10];
		String[] thumbnames = new String[10];
		String[] timestamps = new String[10];
		
		for (int i=1; i<placestring.length; i++) {
			
			// A dict with a Bild key is an image of the place read just before it; any other dict
			// starts a new place.
			boolean isImageOfAPlace = placestring[i].contains("<key>Bild</key>");
			
			if (isImageOfAPlace ) {
				// Images beyond the tenth of one place are dropped without notice.
				if (imageSize<10) {
				
					images[imageSize] = extractValue(placestring[i], "Bild", "string");
					thumbs[imageSize] = extractValue(placestring[i], "Thumb", "string");
		
					imagenames[imageSize] = extractValue(placestring[i], "Bildname", "string");
					thumbnames[imageSize] = extractValue(placestring[i], "Thumbname", "string");
					
					timestamps[imageSize] = extractValue(placestring[i], "Timestamp", "date");
					
					imageSize++;
					
					// The same array objects are set again after each image, so the place ends up
					// holding every image read so far, with imageSize counting the filled slots;
					// after three image dicts, slots 0 to 2 are filled and imageSize is 3.
					placelistTemp.get( placelistTemp.size()-1).setImageSize(imageSize);
					
					placelistTemp.get( placelistTemp.size()-1).setImagenames(imagenames);
					placelistTemp.get( placelistTemp.size()-1).setImages(images);
					
					placelistTemp.get( placelistTemp.size()-1).setThumbnames(thumbnames);
					placelistTemp.get( placelistTemp.size()-1).setThumbs(thumbs);
					
					placelistTemp.get( placelistTemp.size()-1).setTimestamps(timestamps);
				}
			}
			else{
				//new Place
				imageSize = 0;

				// Fresh arrays are needed here because the previous place still holds the old
				// ones, and reusing them would overwrite its images.
				images = new String[10];
				thumbs = new String[10];
				imagenames = new String[10];
				thumbnames = new String[10];
				timestamps = new String[10];
				Place aPlace = new Place();
				// Every field is stored as the raw string, and a missing key gives an empty
				// string.
				aPlace.setId(extractValue(placestring[i], "id", "integer"));
				aPlace.setCompany(extractValue(placestring[i], "Firma", "string"));
				aPlace.setName(extractValue(placestring[i], "Name", "string"));
				aPlace.setPreName(extractValue(placestring[i], "Vorname", "string"));
				aPlace.setLastName(extractValue(placestring[i], "Nachname", "string"));
				aPlace.setDescription(extractValue(placestring[i], "Beschreibung", "string"));
				aPlace.setZip(extractValue(placestring[i], "Plz", "string"));
				aPlace.setPlace(extractValue(placestring[i], "Ort", "string"));
				aPlace.setStreet(extractValue(placestring[i], "Strasse", "string"));
				aPlace.setPhone(extractValue(placestring[i], "Telefon", "string"));
				aPlace.setMobilPhone(extractValue(placestring[i], "Mobil", "string"));
				aPlace.setFax(extractValue(placestring[i], "Fax", "string"));
				aPlace.setMail(extractValue(placestring[i], "EMail", "string"));
				aPlace.setHomepage(extractValue(placestring[i], "Homepage", "string"));
				aPlace.setLat(extractValue(placestring[i], "Lat", "string"));
				aPlace.setLng(extractValue(placestring[i], "Lng", "string"));
				
				aPlace.setMainCategory1(extractValue(placestring[i], "Oberkat", "string"));
				aPlace.setMainCategory2(extractValue(placestring[i], "Oberkat2", "string"));
				aPlace.setMainCategory3(extractValue(placestring[i], "Oberkat3", "string"));
				aPlace.setMainCategory4(extractValue(placestring[i], "Oberkat4", "string"));
				aPlace.setMainCategory5(extractValue(placestring[i], "Oberkat5", "string"));
				aPlace.setMainCategory6(extractValue(placestring[i], "Oberkat6", "string"));

				aPlace.setSubCategory1(extractValue(placestring[i], "Unterkat", "string"));
				aPlace.setSubCategory2(extractValue(placestring[i], "Unterkat2", "string"));
				aPlace.setSubCategory3(extractValue(placestring[i], "Unterkat3", "string"));
				aPlace.setSubCategory4(extractValue(placestring[i], "Unterkat4", "string"));
				aPlace.setSubCategory5(extractValue(placestring[i], "Unterkat5", "string"));
				aPlace.setSubCategory6(extractValue(placestring[i], "Unterkat6", "string"));
				
				aPlace.setRenew(extractValue(placestring[i], "Erneuern", "string"));
				aPlace.setCommercial(extractValue(placestring[i], "Kommerziell", "string"));
				aPlace.setCleared(extractValue(placestring[i], "cleared", "string"));
				aPlace.setTimestamp(extractValue(placestring[i], "timestamp", "date"));
				
				aPlace.setFacebook(extractValue(placestring[i], "Facebook", "string"));
				
				placelistTemp.add(aPlace);
			}
				
		}


		return placelistTemp;
	}
	
	public List<Category> convertPlistToCategoryInformation (String plist) {
		
		List<Category> oberkategorientemp = new ArrayList<Category>();
	
				
		// Each piece after a "<key>okat" marker holds one main category, with its name as the
		// first string value and its subcategory dicts following; piece 0 is also checked, since
		// the loop starts at 0.
		String [] oberkategoriestring = plist.split("<key>okat");
		
		

		for (int i=0; i<oberkategoriestring.length; i++) {
			
			int idx_okat_value_start =0;
			int idx_okat_value_end = 0;
			String okat = "";
			
			idx_okat_value_start = oberkategoriestring[i].indexOf("<string>");
			idx_okat_value_end = oberkategoriestring[i].indexOf("</string>");
			
			// Pieces without a string value, or with one at index 0, are skipped.
			if ((idx_okat_value_start>0) && (idx_okat_value_end>0)) {
				
				Category oberkategorie = new Category();
				
				okat = oberkategoriestring[i].trim();	
				
				// The name is the text between the first "<string>" and "</string>"; 8 is the
				// length of "<string>".
				oberkategorie.setText(okat.substring(idx_okat_value_start+8, idx_okat_value_end));
						
				// id and the thumb values are searched across the whole piece, so the first
				// matching key in it is used.
				oberkategorie.setId(extractValue(oberkategoriestring[i], "id", "integer"));
				
				/* Thumb */
				oberkategorie.setThumb(extractValue(oberkategoriestring[i], "Thumb", "string"));
				oberkategorie.setThumbname(extractValue(oberkategoriestring[i], "Thumbname", "string"));

				
				// Every piece after a "<dict>" is a subcategory candidate; only those with a
				// non-empty id are kept.
				String [] ukategoriestring = oberkategoriestring[i].split("<dict>");
				
				List<Category> unterkategorientemp = new ArrayList<Category>();
				
				
				for (int j=1; j<ukategoriestring.length; j++) {
					
					String id = extractValue(ukategoriestring[j], "id", "integer");
					
					// extractValue never returns null, so the length check alone decides.
					if ((id != null) && (id.length()>0)) {
						Category unterkategorie = new Category();
						unterkategorie.setId(id);
						unterkategorie.setText(extractValue(ukategoriestring[j], "name", "string"));
						unterkategorie.setThumb(extractValue(ukategoriestring[j], "Thumb", "string"));
						unterkategorie.setThumbname(extractValue(ukategoriestring[j], "Thumbname", "string"));
						unterkategorientemp.add(unterkategorie);
					}
					
					
				}
				
				
				oberkategorie.setUkat(unterkategorientemp);
								
				
				
				oberkategorientemp.add(oberkategorie);
				
			}
			
		}
		return oberkategorientemp;
	}
	
	public List<Event> convertPlistToEventInformation (String plist) {
		
		List<Event> eventslisttemp = new ArrayList<Event>();
		
		/* in event dict elemente umwandeln */
		
		String [] eventstring = plist.split(">Name<");
		
		for (int i=0; i<eventstring.length; i++) {
			
			int indexStart = 0;
			int indexEnd = 0;
			String value = "";
			
			indexStart = eventstring[i].indexOf("<string>");
			indexEnd = eventstring[i].indexOf("</string>");
			
			if ((indexStart>0) && (indexEnd>0)) {
				
				Event anEvent = new Event();
				
				value = eventstring[i].trim();	
				
				anEvent.setName(value.substring(indexStart+8, indexEnd));
				String description = extractValue(eventstring[i], "Beschreibung", "string");
				anEvent.setId(extractValue(eventstring[i], "id", "integer"));
				
				// Dates arrive as e.g. "2014-05-03T18:00:00Z"; removing T and Z gives "2014-05-03
				// 18:00:00", which the first formatter parses in the default time zone.
				String from = extractValue(eventstring[i], "Von", "date");
				String to = extractValue(eventstring[i], "Bis", "date");
				
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String startdate = null;
				
				// Distinct start and end append a range: Von 2014-05-03T18:00:00Z and Bis
				// 2014-05-04T02:00:00Z give " (03.05.2014 18:00 - 04.05.2014 02:00)" and startdate
				// "20140503".
				if ( (!from.isEmpty()) && (!to.isEmpty())  && (!from.equals(to))) {
					try {
						
						Date dateFrom = formatter.parse(
								from.replace("T", " ").replace("Z", ""));
						Date dateTo = formatter.parse(
								to.replace("T", " ").replace("Z", ""));
						
						/* formating the Date */
						formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
						
						description  += " (" + formatter.format(dateFrom) + " - " + formatter.format(dateTo) + ")";
						
						formatter = new SimpleDateFormat("yyyyMMdd");
						startdate = formatter.format(dateFrom);
						
						
					} catch (ParseException e) {
						// On a parse failure the description stays as read and startdate stays
						// null, so the default below applies.
						e.printStackTrace();
						Timber.d(e, e.getMessage());
					}
					
				}
				else if ( ( (!from.isEmpty()) && (!to.isEmpty())  && (from.equals(to))) ||
						( (!from.isEmpty()) && (to.isEmpty()))) {					
					
					// Reached when both dates are equal or only Von is set; formatter still holds
					// the parsing pattern because the first branch did not run. With only Bis set,
					// or neither, the description is unchanged and startdate stays null.
					try {
						
						Date dateFrom = formatter.parse(
								from.replace("T", " ").replace("Z", ""));
	
						
						/* formating the Date */
						formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
						description  += " (" + formatter.format(dateFrom) + ")";
							
						/* format the starttime */
						formatter = new SimpleDateFormat("yyyyMMdd");
						startdate = formatter.format(dateFrom);
						
					} catch (ParseException e) {
						e.printStackTrace();
						Timber.d(e, e.getMessage());
					}
					
				}
				
				anEvent.setDescription(description);
				
				if (startdate == null) {
					// Setting a date to be able to sort later on when none is given
					startdate = "20140101";
				}
				
				Timber.d("startdate:" + startdate);
				
				// startdate is an eight-digit yyyyMMdd string, so comparing the strings orders
				// events by date.
				anEvent.setStartDate(startdate);
				
				eventslisttemp.add(anEvent);
			}
		}
		return eventslisttemp;
	}
	
	@Deprecated
	public String readPlist(InputStream is) {

		// Lines are collected first while their lengths are counted, plus one each for the
		// newline, so the buffer below is sized once; every line, the last included, gets a
		// trailing "\n".
		List<String> tempstr = new ArrayList<String>();
		int size = 0;
		BufferedReader br = null;

		try {
			// InputStreamReader without a charset decodes with the platform default.
			br = new BufferedReader(new InputStreamReader(is));
			String temp = "";
			while ((temp = br.readLine()) != null) {
				tempstr.add(temp + "\n");
				size += temp.length() + 1;

			}
		} catch (IOException e) {
			// After a read error, the lines read so far are still joined and returned.
			e.printStackTrace();

		} finally {
			try {
				br.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		StringBuffer responseBuffer = new StringBuffer(size);
		for (String elem : tempstr) {
			responseBuffer.append(elem);

		}

		return responseBuffer.toString();

	}
	
	
	public List<Banner> convertPlistToBannerInformation (String plist) {
		
		List<Banner> bannerlisttemp = new ArrayList<Banner>();
		
		/* in banner dict elemente umwandeln */
		
		String[] bannerstring = plist.split("<dict>");

		// Piece 0 lies before the first dict; after that, only dicts with an id key become banners
		// and the others are skipped.
		for (int i = 1; i < bannerstring.length; i++) {

			boolean isBanner = bannerstring[i].contains("<key>id</key>");

			if (isBanner) {

				// new banner
				Banner aBanner = new Banner();
				aBanner.setId(extractValue(bannerstring[i], "id", "integer"));
				aBanner.setLink(extractValue(bannerstring[i], "Link", "string"));
				aBanner.setImage(extractValue(bannerstring[i], "Bannerbild",
						"string"));
				aBanner.setImageName(extractValue(bannerstring[i],
						"Bannerbildname", "string"));

				aBanner.setType(extractValue(bannerstring[i], "Typ", "string"));
				aBanner.setCustomer(extractValue(bannerstring[i], "Kunde",
						"string"));

				bannerlisttemp.add(aBanner);
				

			}

		}

		return bannerlisttemp;
	}

}
