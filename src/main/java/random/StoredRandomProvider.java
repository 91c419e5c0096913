/*
 * Returns the object held in its storage field as a Random, failing with an exception if that
 * object is null or is not a Random.
 */
package random;

import io.realm.e_2;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class StoredRandomProvider extends RandomProvider {

    public final e_2 storage = new e_2(1);

    @Override
    public final Random getRandom() {
        Object obj = this.storage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }
}
