/*
 * Exposes one shared h_2 instance, created once with argument 6.
 */
package app.concurrent;

import androidx.datastore.preferences.protobuf.h_2;

public interface ThreadDefaults {
    h_2 defaultInstance = new h_2(6);
}
