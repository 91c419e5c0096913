package app.common

import app.ui.BaseFragment

/**
 * The error handler of a fragment's request (kind 9: the favourite store of StoreFragment): the
 * error goes to BaseFragment.handleError, which shows its message.
 */
class FavoriteSuccessCallback(private val fragment: BaseFragment, private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        BaseFragment.handleError(fragment, e)
    }
}
