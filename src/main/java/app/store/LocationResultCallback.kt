/*
 * Passes a location lookup result to the map fragment. Kind 0 treats the argument as a Location;
 * any other kind treats it as an Exception.
 */
package app.store

import android.location.Location
import logging.DebugLogger

class LocationResultCallback(private val fragment: StoreMapFragment, private val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(currentLocation: Any?) {
        when(kind) {
            0->{
                val location = currentLocation as Location
                location.toString()
                DebugLogger.log()
                fragment.setLastLocation(location)
            }
            else->{
                val e = currentLocation as Exception
                e.toString()
                DebugLogger.log()
                // On failure the fragment gets null, which clears the cached location.
                fragment.setLastLocation(null)
            }

        }

    }

}
