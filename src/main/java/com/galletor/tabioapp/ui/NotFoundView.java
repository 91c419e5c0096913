/*
 * Empty-state view that shows a message and an underlined reload button. The constructor inflates
 * the layout into itself, wires the button to the ErrorListener, and calls updateView. setMessage
 * stores the text and calls updateView again. setListener needs no refresh, because the click
 * handler reads the field on every click.
 */
package com.galletor.tabioapp.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galletor.tabioapp.R;

import app.ui2.ErrorListener;

public final class NotFoundView extends FrameLayout {

    public String message;
    public ErrorListener listener;
    public static final int NO_VALUE  = 0;

    public final void updateView() {
        ((TextView)findViewById(R.id.message_label)).setText(this.message);
        Button reloadButton = (Button)findViewById(R.id.reload_button);
        // OR-ing the flag keeps the existing paint flags, and repeating it on each update changes
        // nothing further.
        reloadButton.setPaintFlags(reloadButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public NotFoundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.not_found_view, this, true);
        ((Button)findViewById(R.id.reload_button)).setOnClickListener(view -> {
            ErrorListener listener = this.listener;
            if (listener == null) return;
            listener.onReloadClick(view);
        });
        // message is still null here, so the label starts out empty.
        updateView();
    }

    public final ErrorListener getListener() {
        return this.listener;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public final void setMessage(String message) {
        this.message = message;
        updateView();
    }

    public void setOnErrorViewListener(@NonNull ErrorListener listener) {
        this.listener = listener;
    }
}
