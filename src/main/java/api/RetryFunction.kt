/*
 * Lets this module name network.rx.TokenRetryFunction as api.RetryFunction.
 */
package api

internal typealias RetryFunction = network.rx.TokenRetryFunction
