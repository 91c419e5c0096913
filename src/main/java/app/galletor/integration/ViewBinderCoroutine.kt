package app.galletor.integration

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/** Yields the view itself, then every view below it in the hierarchy. */
fun viewHierarchy(view: View): Sequence<View> = sequence {
    // The root comes first, before any of its descendants.
    yield(view)
    // A plain View has no children, so it yields only itself.
    if (view is ViewGroup) {
        yieldAll(ViewTreeIterator(view.children.iterator()))
    }
}
