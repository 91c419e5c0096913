/*
 * Annotated callable that can be invoked with positional args or a parameter map, and that reports
 * its parameters, return type, type parameters, visibility and modality.
 */
package reflect;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KVisibility;

public interface KCallable extends Annotated {
    Object call(Object... args);

    Object callBy(Map map);

    List getParameters();

    KAnnotatedType getReturnType();

    List getTypeParameters();

    KVisibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();
}
