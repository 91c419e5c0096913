/*
 * Contract for anything that can report its annotations as a raw List.
 */
package reflect;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
