package reflect;

import kotlin.reflect.KDeclarationContainer;

/**
 * combines KDeclarationContainer with Annotated and declares no members of its own
 */
public interface KAnnotatedDeclaration extends KDeclarationContainer, Annotated {
}
