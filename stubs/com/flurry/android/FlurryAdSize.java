// Stand-in for Flurry's ad sizes (no such service here).
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM
}
