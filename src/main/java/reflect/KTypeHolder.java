package reflect;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

/**
 * combines KPropertyBase with SuspendFunction2 and adds no members
 */
public interface KTypeHolder extends KProperty, Function2 {
}
