// Stand-in for the Google Places SDK (not served here in a usable version): the client handle
// Places.createClient returns. The app only creates it.
package com.google.android.libraries.places.api.net;

/**
 * Empty here, unlike the SDK's client, which declares the place requests.
 */
public interface PlacesClient {
}
