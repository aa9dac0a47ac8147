// Stand-in for Flurry's ad types (no such service here).
package com.flurry.android;

public enum FlurryAdType {
}
