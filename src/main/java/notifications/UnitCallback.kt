/*
 * As an object, one instance serves every caller, and invoke accepts any argument, null included,
 * without reading it.
 */
package notifications

import kotlin.jvm.internal.Lambda

/** 受け取ったイベントを何もせずに無視するコールバック。 */
object UnitCallback : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
    }


}
