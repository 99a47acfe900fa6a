/*
 * Stand-in for Android's Geocoder, a network service that Robolectric does not reach: a shadow
 * that answers from the gazetteer file stubs/data/gazetteer.tsv (property billigtanken.gazetteer).
 * A name search finds the places whose name the query holds; a position finds the nearest place.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GazetteerGeocoder {

    @Implementation
    protected static boolean isPresent() {
        // Always true here; Geocoder reports whether a backend exists on the device.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        // A null name throws NullPointerException here, where Geocoder throws
        // IllegalArgumentException.
        for (String[] place : places())
            if (found.size() < maxResults && locationName.toLowerCase(Locale.ROOT).contains(place[0].toLowerCase(Locale.ROOT)))
                found.add(address(place));
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // Unlike Geocoder, coordinates are not range-checked, and at most one address returns,
        // whatever maxResults is.
        List<Address> found = new ArrayList<>();
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places()) {
            double d = Math.hypot(Double.parseDouble(place[2]) - latitude, (Double.parseDouble(place[3]) - longitude) * Math.cos(Math.toRadians(latitude)));
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest != null && maxResults > 0) found.add(address(nearest));
        return found;
    }

    private static List<String[]> places() throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("billigtanken.gazetteer", "stubs/data/gazetteer.tsv")), StandardCharsets.UTF_8))
            if (!line.startsWith("#") && !line.isBlank()) places.add(line.split("\t"));
        return places;
    }

    private static Address address(String[] place) {
        Address address = new Address(Locale.ROOT);
        address.setLocality(place[0]);
        address.setCountryCode(place[1]);
        address.setLatitude(Double.parseDouble(place[2]));
        address.setLongitude(Double.parseDouble(place[3]));
        address.setAddressLine(0, place[4]);
        return address;
    }
}
