package reflect;

/**
 * combines KDeclaration with Annotated and declares no members of its own
 */
public interface KAnnotatedDeclaration extends KDeclaration, Annotated {
}
