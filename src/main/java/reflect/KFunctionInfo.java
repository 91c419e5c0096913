package reflect;

import lang.KAnnotatedElement;

/**
 * adds function modifiers such as inline, infix or suspend to a callable
 */
public interface KFunctionInfo extends KCallable, KAnnotatedElement {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
