package reflect;

import functions.SuspendFunction2;

/**
 * combines KPropertyBase with SuspendFunction2 and adds no members
 */
public interface KTypeHolder extends KPropertyBase, SuspendFunction2 {
}
