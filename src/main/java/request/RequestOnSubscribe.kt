package request

import a7.d0_2
import android.webkit.CookieManager
import api.ApiClient
import api.ApiErrorCode
import api.ApiException
import api.ErrorKind
import api.Event
import api.ResultType
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.realm.w_2
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * One call of the shop API: the params, plus the signed-in user's galletor_id, token and
 * refresh_token, go as a form (post) or as the query (get) to the base URL + path. The answer is
 * a JSON object whose "result" is 1 on success; otherwise it carries "error_code" and "message".
 * A newly issued token in an answer is stored in the user. Cookies the server sets (the login's
 * session) are kept in the WebView's CookieManager and sent back, so the site's pages open signed in.
 */
class RequestOnSubscribe(
    @JvmField val kind: Int,
    private val params: HashMap<String, Any>?,
    private val path: String,
    private val action: String,
) : SingleOnSubscribe<Event> {

    override fun subscribe(emitter: SingleEmitter<Event>) {
        val realm = w_2.L()
        val user = ApiClient.currentUser(realm)
        val fields = LinkedHashMap<String, String>()
        params?.forEach { (key, value) ->
            // Lists and maps (the favourite store's insert/delete) go as JSON text.
            fields[key] = when (value) {
                is Collection<*> -> JSONArray(value).toString()
                is Map<*, *> -> JSONObject(value).toString()
                else -> value.toString()
            }
        }
        // Written after params, so these entries replace any param with the same key.
        if (user != null) {
            // An empty galletor_id is left out, while token and refresh_token are sent whenever
            // they are non-null.
            if (!user.galletorId.isNullOrEmpty()) fields["galletor_id"] = user.galletorId
            user.token?.let { fields["token"] = it }
            user.refreshToken?.let { fields["refresh_token"] = it }
        }
        val builder = Request.Builder()
        // Any other action, in any case, is sent as a POST.
        if (action.equals("get", ignoreCase = true)) {
            // toHttpUrl throws on a malformed URL; Single.create passes such a throw to the
            // subscriber as an error.
            val url = (baseUrl() + path).toHttpUrl().newBuilder()
            fields.forEach { (key, value) -> url.addQueryParameter(key, value) }
            builder.url(url.build()).get()
        } else {
            val form = FormBody.Builder()
            fields.forEach { (key, value) -> form.add(key, value) }
            builder.url(baseUrl() + path).post(form.build())
        }
        val json: JSONObject
        try {
            // use closes the response even when parsing fails. The HTTP status is not checked, and
            // a body that is not JSON lands in JSONException.
            client.newCall(builder.build()).execute().use { response ->
                json = JSONObject(response.body!!.string())
            }
        } catch (e: IOException) {
            // Unlike onError, tryOnError drops the error when the subscriber has already disposed.
            emitter.tryOnError(networkError())
            return
        } catch (e: JSONException) {
            emitter.tryOnError(networkError())
            return
        }
        // optInt gives 0 when "result" is missing or is not a number.
        if (d0_2.resultType(json.optInt("result")) != ResultType.SUCCESS) {
            val error = ApiException(json.optString("message"))
            // An error_code that matches no constant name exactly leaves code null.
            error.code = ApiErrorCode.values().firstOrNull { it.name == json.optString("error_code") }
            emitter.tryOnError(error)
            return
        }
        // The tokens are replaced only when the answer carries a token; refresh_token keeps the
        // stored value when the answer omits it.
        if (user != null && json.has("token")) {
            realm.J {
                user.setToken(json.optString("token"))
                user.setRefreshToken(json.optString("refresh_token", user.refreshToken))
            }
        }
        emitter.onSuccess(Event(json))
    }

    private fun networkError(): ApiException {
        val error = ApiException(null)
        error.kind = ErrorKind.NETWORK
        return error
    }

    companion object {
        /**
         * One client serves every call, so connections and cookies are shared.
         */
        private val client = OkHttpClient.Builder().cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) =
                cookies.forEach { CookieManager.getInstance().setCookie(url.toString(), it.toString()) }

            override fun loadForRequest(url: HttpUrl): List<Cookie> =
                CookieManager.getInstance().getCookie(url.toString())?.split("; ")?.mapNotNull { Cookie.parse(url, it) }.orEmpty()
        }).build()

        /** The API's base URL; the system property "shop.api.url" points it elsewhere (the stand-in server). */
        @JvmStatic
        fun baseUrl(): String = System.getProperty("shop.api.url", "https://shop.example")
    }
}
