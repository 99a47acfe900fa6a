/*
 * Turns a device location into a refreshed local list of fuel stations. updateStations posts the
 * fuel type, distance and favourites settings to a price service, parses the JSON array it returns
 * into ResultsDatabase inside one transaction, derives green and yellow price limits, stores the
 * cheapest station for the widget and broadcasts UI updates. submitStations relays a search from a
 * second service to the price service, and validateFavorites deletes the favourites that the
 * service sends back. Each request to the price service carries a millisecond serial and an auth
 * token built from it with md5Hex. reverseGeocode fills the address and country code that the
 * getters return.
 */
package com.jalvotec.billigtankenlite;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.StringRes;

class PriceUpdater {
	static boolean forceRefresh = false;
	static boolean running = false;
	private final Context context;
	/**
	 * Holds the argument after NetworkUtils.deflateBase64; a null argument becomes an empty
	 * string, so URLEncoder.encode in updateStations always has a value to encode.
	 */
	private String favorites;
	/**
	 * Both start empty and are cleared again at the start of each reverseGeocode, so they stay
	 * empty until a lookup succeeds.
	 */
	private String address = "";
	private String countryCode = "";

	PriceUpdater(Context context, String favorites) {
		this.context = context;
		if (favorites != null) {
			this.favorites = 
				NetworkUtils.deflateBase64(favorites);
		} else {
			this.favorites = "";
		}
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or null if the digest can't be made.
	 */
	private String md5Hex(String in) {
		try {
		    MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(in.getBytes());
	    	StringBuilder sb = new StringBuilder();
	    	for (byte b : digest) {
	    		// OR-ing in 0x100 forces three hex digits, so substring(1,3) keeps a leading zero:
	    		// byte 0x0A gives 10a and then 0a, and byte -1 masks to 255, gives 1ff and then
	    		// ff.
	    		String hex = Integer.toHexString((b & 0xFF) | (0x100));
	    		sb.append(hex.toLowerCase(Locale.US).substring(1,3));
	    	}
	    	return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	// Base address of each server; the system property billigtanken.server points both at another host
	private static String server(String host) {
		return System.getProperty("billigtanken.server", host);
	}

	/**
	 * Geocoder.getFromLocation blocks, so this call returns only after the lookup finishes or
	 * fails.
	 */
	void setLocation(Location location) {
		reverseGeocode(location);
	}

	/**
	 * The status text is the geocoded address, which stays empty until reverseGeocode succeeds.
	 */
	String getStatusText() {
		return getAddress();
	}

	String getAddress() {
		return address;
	}
	
	String getCountryCode() {
		return countryCode;
	}

	/**
	 * Fetches the stations near the location from the e-control search and forwards the raw answer
	 * to the price service's submitAT.php. A null location or a null search result ends the call
	 * early, and the reply to the forward is not read.
	 */
	void submitStations(Location location) {
		if (location == null)
			return;

		String fuelType = PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(StringRes.defaultFuelType));

		String strUrl = server("https://api.e-control.at") + "/sprit/1.0/search/gas-stations/by-address";
		// The search parameters are built as a query string and handed to NetworkUtils.httpGet as
		// its second argument.
		String strPost = "latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude()
			+ "&fuelType=" + fuelType + "&includeClosed=true";

		String result = NetworkUtils.httpGet(strUrl, strPost);
		if (result == null)
			return;
		
		String encoded = NetworkUtils.deflateBase64(result);

		// The serial is the current time in milliseconds as a decimal string; the same string is
		// both sent as serial and hashed into auth, so both must come from one value.
		long ts = (new Date()).getTime();

		String ms = "" + ts;

		// request token: first half of md5(serial + salt), followed by the first half of its own md5
		String msk = md5Hex(ms + "YOUR_AUTH_SALT").substring(0, 16);
		String auth = msk + md5Hex(msk).substring(0, 16);

		// URLEncoder.encode with a named charset declares UnsupportedEncodingException; on any
		// exception here the body is posted empty.
		try {
			strPost = "data=" + URLEncoder.encode(encoded, "UTF-8") + "&serial=" + ms + "&auth=" + auth;
		} catch (Exception e) {
			strPost = "";
		}

		NetworkUtils.httpPost(server("https://fuel-service.example") + "/submitAT.php", strPost);
	}

	/**
	 * Replaces the stored station list with the service's answer for this location. max_distance
	 * and max_results must hold decimal integer strings, because Long.valueOf runs outside the try
	 * and throws NumberFormatException to the caller.
	 */
	void updateStations(Location location) {
		if (location == null)
			return;

		double lat = location.getLatitude();
		double lon = location.getLongitude();

		String fuelType = PreferenceManager.getDefaultSharedPreferences(context).getString("fuel_type", context.getString(StringRes.defaultFuelType));
		long maxDistance = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("max_distance", context.getString(StringRes.defaultMaxDistance)));
		boolean onlyOpen = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("only_open", false);

		long maxResults = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("max_results", context.getString(StringRes.defaultMaxResults)));

		String strPost;

		long ts = (new Date()).getTime();

		String ms = "" + ts;

		String msk = md5Hex(ms + "YOUR_AUTH_SALT").substring(0, 16);
		String auth = msk + md5Hex(msk).substring(0, 16);

		try {
			// Only favorites is URL-encoded; fuel type and coordinates go in as their plain string
			// forms, and only_open is sent as 1 or 0.
			strPost = "fueltype=" + fuelType + "&lat=" + lat + "&lon=" + lon + "&radius=" + maxDistance
					+ "&only_open=" + (onlyOpen ? 1 : 0) + "&favorites=" + URLEncoder.encode(favorites, "UTF-8")
					+ "&limit=" + maxResults + "&serial=" + ms + "&auth=" + auth;
		} catch (Exception e) {
			strPost = "";
		}

		String result = NetworkUtils.httpPost(server("https://fuel-service.example") + "/get.php", strPost);

		// Both sentinel replies broadcast a status text and return before the database is touched,
		// so no UPDATE_UI broadcast follows them.
		if ("<error>".equals(result)) {
			Intent intent = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT");
			// setPackage limits delivery to receivers in this app's own package; the widget and UI
			// broadcasts below do the same.
			intent.setPackage(context.getPackageName());
			intent.putExtra("statusText", context.getString(StringRes.statusServerError));
			context.sendBroadcast(intent);

			return;
		} else if ("".equals(result)) {
			Intent intent = new Intent("com.jalvotec.billigtanken.BilligTankenService.STATUS_TEXT");
			intent.setPackage(context.getPackageName());
			intent.putExtra("statusText", context.getString(StringRes.statusEmptyResponse));
			context.sendBroadcast(intent);

			return;
		}

		String inflated = NetworkUtils.inflateBase64(result);
		ResultsDatabase db = new ResultsDatabase(context);

		try {
			JSONArray arr = new JSONArray(inflated);
			String name;
			// This local shadows the address field, so the loop never overwrites the geocoded
			// address that getAddress returns.
			String address;
			long path;
			long eta;
			float price;
			float priceTank;

			db.open(true);
			db.beginTransaction();
			// markAllDeleted before the loop and deleteMarked after it run inside one transaction,
			// so an exception anywhere between them reaches the rollback in the catch.
			db.markAllDeleted();

			// Defaults are 65 and 7.5; a stored value that doesn't parse throws inside the try and
			// rolls the update back.
			int tankVolume = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("tank_volume", "65"));
			float consumption = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("consumption", "7.5"));

			// With an empty array the litre range stays at min 10 and max 0, which gives a third
			// of about -3.33, a green limit of 6.667 and a yellow limit of 3.333; prices above 10
			// never lower the minimum.
			float _minPriceL = 10.0f;
			float _maxPriceL = 0.0f;

			float _minPriceTank = 1000.0f;
			float _maxPriceTank = 0.0f;

			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);

				name = o.getString("name");
				address = o.getString("address");
				// Each numeric field is read with getString and then parsed, so a missing key or a
				// non-numeric value throws and rolls back the whole update.
				path = Long.valueOf(o.getString("dist_m"));

				// empirical estimate derived from the distance in metres
				eta = (long)(path/Math.pow(Math.log(path),3.5645)*201.63);

				price = Float.valueOf(o.getString("price_l"));

				// Tank volume times price plus price × consumption × path / 100000, rounded to two
				// decimals: 65 at 1.50 with 7.5 and 2000 gives 97.5 + 0.225, which is stored as
				// 97.72.
				priceTank = (float)Math.rint(100.0*(tankVolume*price + (price*consumption*path/100000.0f)))/100.0f;

				db.upsert(name,
						address,
						path,
						eta,
						price,
						priceTank,
						Double.valueOf(o.getString("lat")),
						Double.valueOf(o.getString("lon")),
						o.getString("lat"),
						o.getString("lon"),
						Integer.valueOf(o.getString("favorite")),
						Integer.valueOf(o.getString("mtsk")),
						o.getString("mtsk_id"),
						Integer.valueOf(o.getString("is_open")),
						o.getString("opening_hours"),
						Long.valueOf(o.getString("timestamp"))
				);

				_minPriceL = Math.min(_minPriceL, price);
				_maxPriceL = Math.max(_maxPriceL, price);

				_minPriceTank = Math.min(_minPriceTank, priceTank);
				_maxPriceTank = Math.max(_maxPriceTank, priceTank);
			}
			db.deleteMarked();

			// Splits the range into thirds. For a minimum of 1.40 and a maximum of 1.70, a third is
			// 0.1, the green limit is 1.5 and the yellow limit is 1.6.
			float third = (_maxPriceL - _minPriceL)/3.0f;
			float greenLimit = (float)Math.rint(1000.0f*(_minPriceL + third))/1000.0f;
			float yellowLimit = (float)Math.rint(1000.0f*(_minPriceL + 2.0f*third))/1000.0f;

			// Tank limits use the same thirds but round to two decimals instead of three.
			third = (_maxPriceTank - _minPriceTank)/3.0f;
			float greenLimitTank = (float)Math.rint(100.0f*(_minPriceTank + third))/100.0f;
			float yellowLimitTank = (float)Math.rint(100.0f*(_minPriceTank + 2.0f*third))/100.0f;

			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LimitPriceL_Green", greenLimit).apply();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LimitPriceL_Yellow", yellowLimit).apply();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LimitPriceTank_Green", greenLimitTank).apply();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("LimitPriceTank_Yellow", yellowLimitTank).apply();

			db.commitTransaction();
			db.noOp();

			// The widget shows the cheapest stored station, coloured by the same litre limits as the list
			Cursor cheapest = db.queryOrdered("price_l ASC");
			// With no stored rows moveToFirst is false, so the widget keys keep their old values
			// and no widget broadcast is sent. With limits 1.5 and 1.6, a cheapest price of 1.45
			// is green, 1.55 yellow and 1.65 red.
			if (cheapest.moveToFirst()) {
				float cheapestPrice = cheapest.getFloat(cheapest.getColumnIndex("price_l"));
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString("Widget_Name", cheapest.getString(cheapest.getColumnIndex("name")))
						.putString("Widget_Address", cheapest.getString(cheapest.getColumnIndex("address")))
						.putFloat("Widget_Price", cheapestPrice)
						.putString("Widget_PriceColor", cheapestPrice <= greenLimit ? "green" : cheapestPrice <= yellowLimit ? "yellow" : "red")
						.putInt("Widget_Favorite", cheapest.getInt(cheapest.getColumnIndex("favorite")))
						.putInt("Widget_MtsK", cheapest.getInt(cheapest.getColumnIndex("mtsk")))
						.putLong("Widget_Timestamp", cheapest.getLong(cheapest.getColumnIndex("timestamp"))).apply();
				Intent widgetIntent = new Intent(BilligTankenWidget.class.getCanonicalName() + ".UPDATE_WIDGET");
				widgetIntent.setPackage(context.getPackageName());
				context.sendBroadcast(widgetIntent);
			}
			cheapest.close();
		} catch (Exception e) {
			// invalid response is ignored; an update abandoned before its commit is rolled back
			db.rollbackTransaction();
		}
		// Sent after both a completed update and a caught failure, but not after the early returns
		// for an error or empty reply.
		Intent intent = new Intent("com.jalvotec.billigtanken.BilligTankenService.UPDATE_UI");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Clears both fields first, so any failure leaves them empty; that includes a null location,
	 * whose NullPointerException lands in the catch.
	 */
	void reverseGeocode(Location location) {
		address = "";
		countryCode = "";

		// Uses the locale of the device configuration for the address text and asks for at most
		// one result.
		Geocoder geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);

		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses.size() > 0) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					address += (address.equals("") ? "" : ", ")
							+ addresses.get(0).getAddressLine(i);

				countryCode = addresses.get(0).getCountryCode();
				// Also saves the country code under lastUsedCountryCode, so the value outlives
				// this object.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastUsedCountryCode", countryCode).apply();
			}
		} catch (Exception e) {
			// geocoding failed
		}
	}

	/**
	 * Sends the given favourites to the price service and removes each favourite whose lat and lon
	 * strings come back in the reply. A null argument or a null reply ends the call, and a
	 * malformed reply is ignored.
	 */
	void validateFavorites(String _favorites) {
		if (_favorites == null)
			return;
		
		String encoded = NetworkUtils.deflateBase64(_favorites);

		long ts = (new Date()).getTime();

		String ms = "" + ts;

		String msk = md5Hex(ms + "YOUR_AUTH_SALT").substring(0, 16);
		String auth = msk + md5Hex(msk).substring(0, 16);

		String strPost;
		try {
			strPost = "&favorites=" + URLEncoder.encode(encoded, "UTF-8")
					+ "&serial=" + ms + "&auth=" + auth;
		} catch (Exception e) {
			strPost = "";
		}
		
		String result = NetworkUtils.httpPost(server("https://fuel-service.example") + "/validate_favorites.php", strPost);
		if (result == null)
			return;

		String inflated = NetworkUtils.inflateBase64(result);

		try {
			JSONObject o;
			JSONArray arr = new JSONArray(inflated);
			FavoritesDatabase favs = new FavoritesDatabase(context);
			favs.open();
			try {
				for (int i = 0; i < arr.length(); i++) {
					o = arr.getJSONObject(i);
					favs.removeFavorite(o.getString("lat"), o.getString("lon"));
				}
			} finally {
				// Closes the favourites database even when a removal throws partway through the
				// loop.
				favs.close();
			}
		} catch (Exception e) {
			// invalid response is ignored
		}
	}
}
