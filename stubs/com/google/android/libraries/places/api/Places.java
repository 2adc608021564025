// Stand-in for the Google Places SDK (not served here in a usable version): remembers the API key
// and hands out a client. Place search is done by the stand-in AutocompleteActivity form.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Places API key must not be empty");
        }
        apiKey = key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first");
        }
        return new Client(apiKey);
    }

    private static final class Client implements PlacesClient {
        final String apiKey;

        Client(String apiKey) {
            this.apiKey = apiKey;
        }
    }
}
