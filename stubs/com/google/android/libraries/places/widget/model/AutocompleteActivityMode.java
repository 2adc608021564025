// Stand-in for the Google Places SDK (not served here in a usable version): how the place search
// screen is shown. The stand-in form looks the same in both modes.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
