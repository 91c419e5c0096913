package reflect;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

/**
 * a property read with two receivers (through Function2); adds no members
 */
public interface KProperty2 extends KProperty, Function2 {
}
