package app.galletor.integration

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/** Walks a view tree depth first from the given children: each view, then the views below it. */
class ViewTreeIterator(rootIterator: Iterator<View>) : Iterator<View> {
    private val stack = ArrayDeque<Iterator<View>>().apply { addLast(rootIterator) }

    override fun hasNext(): Boolean {
        // Drops exhausted iterators, so the top one has a next view or the stack is empty.
        while (stack.isNotEmpty() && !stack.last().hasNext()) stack.removeLast()
        return stack.isNotEmpty()
    }

    override fun next(): View {
        if (!hasNext()) throw NoSuchElementException()
        val view = stack.last().next()
        // A group's children are pushed, so they come next, before the group's siblings.
        if (view is ViewGroup) stack.addLast(view.children.iterator())
        return view
    }
}
