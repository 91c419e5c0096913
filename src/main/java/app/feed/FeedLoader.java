/*
 * Fetches the topics news feed over HTTP and turns its XML into FeedItems, delivered through an
 * RxJava Single. subscribe runs a blocking request, walks the document with a pull parser, and
 * emits either the item list or an ApiException of kind NETWORK. The same object also serves as
 * the swipe-to-refresh listener, which only asks the fragment to show refreshing.
 */
package app.feed;

import api.ApiException;
import api.ErrorKind;

import app.model.FeedSection;

import com.galletor.tabioapp.model.FeedItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.text.Charsets;

import logging.DebugLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import request.RequestOnSubscribe;

// Loads the topics feed over HTTP and parses its XML items
public final class FeedLoader implements SingleOnSubscribe<ArrayList<FeedItem>>, SwipeRefreshLayout.OnRefreshListener {

    public final FeedFragment fragment;

    public FeedLoader(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Only delegates to the fragment, and no request is made here.
        fragment.setRefreshing(true);
    }

    @Override
    public void subscribe(SingleEmitter<ArrayList<FeedItem>> single) {
        // A new client is built for each subscription. execute below blocks, so subscription has
        // to happen off the Android main thread, where network calls are rejected.
        final var client = new OkHttpClient(new OkHttpClient.Builder());
        final var areq = new Request.Builder();
        areq.addHeader("Content-Type", "text/xml");
        // The shared base URL plus a fixed topics path with no page parameter, so every call
        // fetches the same feed.
        areq.url(RequestOnSubscribe.baseUrl() + "/jp/corporate/news/topics/feed/?media_type=app");
        areq.method("GET", null);
        try {
            var resp = client.newCall(areq.build()).execute();

            // parse XML
            if (resp.body() != null) {
                var items = new ArrayList<FeedItem>();
                // string() reads the whole body into memory. It is then re-encoded as UTF-8 bytes
                // so the parser decodes it with an explicit charset.
                String result = resp.body().string();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new ByteArrayInputStream(result.getBytes(Charsets.UTF_8)), "UTF-8");
                int eventType = xpp.getEventType();
                // A placeholder so that text before the first item tag has a target. It is not
                // added, because isItem is still false at that point.
                FeedItem item = new FeedItem(
                        FeedSection.TOPICS,
                        "",
                        "",
                        null,
                        null
                );
                boolean isItem = false;
                String currentTag = "";
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (Objects.equals(xpp.getName(), "item")) {
                                item = new FeedItem(
                                        FeedSection.TOPICS,
                                        "",
                                        "",
                                        null,
                                        null
                                );
                                isItem = true;
                            }
                            // Set for every start tag, including nested ones, so text goes to the
                            // field of the most recently opened element.
                            currentTag = xpp.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if (isItem) {
                                if (Objects.equals(currentTag, "title")) {
                                    item.title = xpp.getText();
                                }
                                if (Objects.equals(currentTag, "link")) {
                                    item.linkUrl = xpp.getText();
                                }
                                if (Objects.equals(currentTag, "thumbnail")) {
                                    item.pictureUrl = xpp.getText();
                                }
                                if (Objects.equals(currentTag, "pubDate")) {
                                    item.createdDateStr = xpp.getText();
                                }
                                // Clearing the tag keeps only the first text chunk after each
                                // start tag. In <title>A</title>, A is stored, and the whitespace
                                // after </title> arrives with an empty tag and is ignored.
                                currentTag = "";
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (Objects.equals(xpp.getName(), "item")) {
                                // Items are collected in document order, one per closing item tag.
                                items.add(item);
                                isItem = false;
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
                single.onSuccess(items);
            } else {
                // A missing body is reported the same way as a transport failure.
                ApiException error = new ApiException(null);
                error.kind = ErrorKind.NETWORK;
                single.onError(error);
            }
        } catch (Exception e) {
            // Any failure, whether from HTTP, I/O or XML parsing, becomes a NETWORK ApiException,
            // and the caught exception is not passed on.
            DebugLogger.logError();
            ApiException error = new ApiException(null);
            error.kind = ErrorKind.NETWORK;
            single.onError(error);
        }
    }
}
