/*
 * Holds one shared static h_2 instance, created with 26 when the class loads.
 */
package melbetix;

import androidx.datastore.preferences.protobuf.h_2;

public final class ProtoHolder {
    public static final h_2 protoPool = new h_2(26);

}
