/*
 * KProperty that can also be called as a one-argument function; get reads the value from a
 * receiver.
 */
package reflect;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface KGettable extends KProperty, Function1 {
    Object get(Object obj);
}
