package network.rx

import api.ApiClient
import api.ApiErrorCode
import api.ApiException
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import logging.DebugLogger

// Handles the error stream of a request:
// on the first two errors an expired token gets a new token;
// any other error, and every error after those two, is passed on
internal class TokenRetryFunction(
    private val retryCount: Ref.IntRef,
    private val kind: Int
) : Function<Any, Flowable<*>> {

    override fun apply(value: Any): Flowable<*> {
        // Kind 0 handles a single error; any other kind takes the whole error stream.
        return when (kind) {
            0 -> {
                val throwable = value as Throwable
                // Counted before the check, so errors that are passed on count too.
                retryCount.element++
                if (retryCount.element <= 2 && throwable is ApiException && throwable.code == ApiErrorCode.EXPIRED_TOKEN) {
                    DebugLogger.debug()
                    ApiClient.request("/apps/issue_new_token_v2.php", "post", null).toFlowable()
                } else {
                    Flowable.error<Any>(throwable)
                }
            }
            else -> {
                val requests = value as Flowable<Throwable>
                // Every error is taken, so one after the first two ends the request with itself.
                requests.flatMap(TokenRetryFunction(retryCount, 0))
            }
        }
    }
}
