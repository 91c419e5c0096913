/*
 * Turns an Event's body into a list of FeedItems by taking its "features" array and building one
 * FeedItem from each JSON object in it. As an RxJava Function, apply casts its input to Event and
 * delegates to parseFeatures. The two shared instances differ only in kind, and both kinds run the
 * same steps.
 */
package app.feed;

import api.Event;

import com.galletor.tabioapp.model.FeedItem;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedItemParser implements Function {

    public final int kind;

    public FeedItemParser(int kind) {
        this.kind = kind;
    }

    /**
     * Shared instances that hold no per-call state, so one stream after another can reuse them.
     */
    public static final FeedItemParser featureParser = new FeedItemParser(0);

    public static final FeedItemParser altFeatureParser = new FeedItemParser(1);

    public ArrayList<FeedItem> parseFeatures(Event source) throws JSONException {
        switch (kind) {
            case 0:
                var items1 = new ArrayList<FeedItem>();
                JSONArray arr1 = com.bumptech.glide.d_2.V(source.body, "features");
                // When no array is found, the loop is skipped and an empty list is returned
                // instead of null.
                if (arr1 != null) {
                    for (int i = 0, l = arr1.length(); i < l; i++) {
                        // getJSONObject throws JSONException if an element is not an object, and
                        // this aborts the whole page instead of skipping that entry.
                        JSONObject obj = arr1.getJSONObject(i);
                        items1.add(new FeedItem(obj));
                    }
                }
                return items1;
            default:
                var items2 = new ArrayList<FeedItem>();
                JSONArray arr2 = com.bumptech.glide.d_2.V(source.body, "features");
                if (arr2 != null) {
                    for (int i = 0, l = arr2.length(); i < l; i++) {
                        JSONObject obj = arr2.getJSONObject(i);
                        items2.add(new FeedItem(obj));
                    }
                }
                return items2;
        }
    }

    @Override
    public Object apply(Object source) throws JSONException {
        switch (kind) {
            case 0:
                // An input that is not an Event fails here with ClassCastException.
                return parseFeatures((Event) source);
            default:
                return parseFeatures((Event) source);
        }
    }
}
