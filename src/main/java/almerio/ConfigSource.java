/*
 * Resolves request parameters to a result and also exposes a primary and a secondary result.
 */
package almerio;

import results.ResultHolder;

import requests.RequestParams;

public interface ConfigSource {
    ResultHolder resolve(RequestParams params);

    ResultHolder getPrimary();

    ResultHolder getSecondary();
}
