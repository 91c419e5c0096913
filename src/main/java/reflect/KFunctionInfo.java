/*
 * Extends KCallable with function modifier flags: external, infix, inline, operator and suspend.
 */
package reflect;

import kotlin.Function;

public interface KFunctionInfo extends KCallable, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    boolean isSuspend();
}
