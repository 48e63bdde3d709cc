// Stand-in for Google Play services maps: a marker placed on the map.
package com.google.android.gms.maps.model;

public class Marker {

    public final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }
}
