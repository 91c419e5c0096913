/*
 * Fetches the notice list in one request with no parameters. On an IO thread the JSON reply
 * becomes Notification objects; then, on the main thread, the list replaces the adapter's items
 * and NotificationsCallback kind 1 runs. Errors go to NotificationsCallback kind 0, and the
 * ItemAdapter receives a method reference to kind 2.
 */
package com.galletor.tabioapp.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galletor.tabioapp.R;
import com.galletor.tabioapp.model.Notification;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import api.ApiClient;
import app.auth.ActionRunner;
import app.items.ItemAdapter;
import app.ui.BaseActivity;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import notifications.NotificationsCallback;

/**
 * The shop's notices to the member; a notice with a detail page opens it when tapped.
 */
public final class NotificationsActivity extends BaseActivity {
    public static final int defaultCode = 0;

    public ItemAdapter adapter;
    public boolean loading;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.notifications_title);
        progressBar = findViewById(R.id.progress);
        adapter = new ItemAdapter(1, this, null, new NotificationsCallback(this, 2)::invoke);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The first load starts at once; there is no paging, and the whole list comes in one
        // reply.
        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    public void loadNotifications() {
        loading = true;
        showProgress();
        disposables.add(ApiClient.request("/apps/get_information_list_v2.php", "post", null)
                .subscribeOn(Schedulers.io())
                .map(event -> {
                    ArrayList<Notification> list = new ArrayList<>();
                    // A reply without an information array gives an empty list rather than an
                    // error.
                    JSONArray array = event.body.optJSONArray("information");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // A notice missing message or date makes getString throw, which fails the
                        // whole load into the error callback. detail_url is null when it is absent
                        // or JSON null.
                        list.add(new Notification(item.getString("message"), item.getString("date"),
                                item.isNull("detail_url") ? null : item.getString("detail_url")));
                    }
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new ActionRunner(this, 5))
                .subscribe(list -> {
                    adapter.items = list;
                    new NotificationsCallback(this, 1).invoke(null);
                }, new NotificationsCallback(this, 0)::invoke));
    }

    public void showMessage(String message) {
        // The label is looked up on each call. The latest message replaces any earlier text, and
        // the label is made visible.
        TextView messageLabel = findViewById(R.id.message_label);
        messageLabel.setText(message);
        messageLabel.setVisibility(View.VISIBLE);
    }

    public void handleError(Throwable error) {
        // Forwards to BaseActivity's two-argument handleError with this activity, for callers
        // holding only the error.
        handleError(this, error);
    }
}
