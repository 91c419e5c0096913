/*
 * Marker for an annotated type; it adds no members beyond Annotated.
 */
package reflect;

public interface KAnnotatedType extends Annotated {
}
