// Not an AMap class: the places file (resource amap/places.tsv) that the AMap location, geocoding and POI search stand-ins answer from.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    public static final class Place {
        public final String name, street, number, province, city, district, adcode;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0];
            street = f[1];
            number = f[2];
            province = f[3];
            city = f[4];
            district = f[5];
            adcode = f[6];
            lat = Double.parseDouble(f[7]);
            lng = Double.parseDouble(f[8]);
        }
    }

    public static final List<Place> ALL = load();

    private static List<Place> load() {
        List<Place> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Places.class.getClassLoader().getResourceAsStream("amap/places.tsv"), StandardCharsets.UTF_8))) {
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) places.add(new Place(line.split("\t")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("amap/places.tsv", e);
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The given places that lie within radius metres of the point, nearest first. */
    public static List<Place> near(List<Place> places, final double lat, final double lng, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (distance(lat, lng, p.lat, p.lng) <= radius) found.add(p);
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return found;
    }
}
