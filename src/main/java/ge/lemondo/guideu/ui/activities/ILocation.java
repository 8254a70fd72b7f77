/*
 * Contract for anything that can supply a current Location to callers.
 */
package ge.lemondo.guideu.ui.activities;

import android.location.Location;

public interface ILocation {
    Location getCurrentLocation();
}
