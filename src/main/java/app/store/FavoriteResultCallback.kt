/*
 * Shows a dialog after a favorite-store update, with the message chosen by whether the store was
 * removed.
 */
package app.store

class FavoriteResultCallback(private val removed: Boolean, private val fragment: StoreFragment) :
    (Any?) -> Unit {
    override fun invoke(o: Any?) {
        val message = when (removed) {
            true -> "お気に入り店舗登録は\n解除されました"
            else -> "お気に入り店舗に\n登録されました"
        }
        fragment.showDialog(message, null, "post")
    }
}
