/*
 * Builds LINE SDK endpoint settings for a channel. An empty channel id is rejected. When a context
 * is given, settings are read from the app manifest; otherwise, or when nothing is parsed, a
 * LineEnvironment is used instead. The three endpoint URLs are parsed into Uri fields once, during
 * construction.
 */
package app.line.auth;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linesdk.ManifestParser;
import com.linecorp.linesdk.api.LineEnvConfig;

import almerio.LineEnvironment;

public final class AlmeRioConfig {
    public final String channelId;
    public final Uri openIdDiscoveryUri;
    public final Uri apiServerUri;
    public final Uri webLoginUri;
    public boolean ready;

    public AlmeRioConfig(Context context, String channelId) {
        LineEnvConfig lineEnvConfig = null;
        ManifestParser parser = new ManifestParser();

        // TextUtils.isEmpty treats null and an empty string alike, so both throw before any field
        // is set.
        if (TextUtils.isEmpty(channelId)) {
            throw new IllegalArgumentException("channelId is empty.");
        }

        this.channelId = channelId;

        if (context != null) {
            lineEnvConfig = parser.parse(context);
        }

        // Reached when context is null or the parser returns null, so the three URL reads below
        // always have a config.
        if (lineEnvConfig == null) {
            lineEnvConfig = new LineEnvironment();
        }

        this.openIdDiscoveryUri = Uri.parse(lineEnvConfig.getOpenIdDiscoveryDocumentUrl());
        this.apiServerUri = Uri.parse(lineEnvConfig.getApiServerBaseUri());
        this.webLoginUri = Uri.parse(lineEnvConfig.getWebLoginPageUrl());
    }
}
