package com.gardelin.util;

import com.gardelin.R;
import com.gardelin.model.CityItem;
import com.gardelin.widget.ContactItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city list shipped as res/raw/cities.txt: one city a line, "name,Pinyin".
 */
public class CityLoader {

    public static List<ContactItem> loadCities() {
        List<ContactItem> cities = new ArrayList<ContactItem>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppUtils.getContext().getResources().openRawResource(R.raw.cities), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",");
                    if (fields.length == 2) {
                        cities.add(new CityItem(fields[0].trim(), fields[1].trim()));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the city list", e);
        }
        return cities;
    }
}
