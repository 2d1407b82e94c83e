// Stand-in for Google Play services' LocationRequest: a plain type the app only declares.
package com.google.android.gms.location;

public final class LocationRequest {
}
