package com.melviza.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a place-autocomplete JSON response into a list of maps, each holding only "description"
 * and "place_id".
 */
public class PlaceJSONParser {

    //parses a place autocomplete response into a list of places
    public List<HashMap<String, String>> parse(JSONObject jObject) {

        // If "predictions" is missing, jPlaces stays null and getPlaces returns an empty list
        // rather than throwing.
        JSONArray jPlaces = null;
        try {
            jPlaces = jObject.getJSONArray("predictions");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getPlaces(jPlaces);
    }

    public List<HashMap<String, String>> getPlaces(JSONArray jPlaces) {

        //making array to store the hashmap list
        List<HashMap<String, String>> placesList = new ArrayList<>();
        if (jPlaces == null) {
            return placesList;
        }
        int placesCount = jPlaces.length();
        HashMap<String, String> place = null;

        // An element that throws JSONException is skipped. The elements after it are still added.
        for (int i = 0; i < placesCount; i++) {
            try {
                //calling the getplace method for making the map for each place in jPlaces json format
                place = getPlace((JSONObject) jPlaces.get(i));
                placesList.add(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return placesList;
    }


    public HashMap<String, String> getPlace(JSONObject jPlace) {
        //creating a place map to collect the parsed json

        HashMap<String, String> place = new HashMap<>();
        String description;
        String place_id;

        // Both keys are read before either is stored. If either is missing, an empty map is
        // returned and still added to the list.
        try {
            description = jPlace.getString("description");
            place_id = jPlace.getString("place_id");

            place.put("description", description);
            place.put("place_id", place_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return place;
    }
}
