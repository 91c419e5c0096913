package com.google.android.material.datepicker;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * A click listener whose kind picks its action: 3 closes the dialog it was given.
 */
public final class d_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public d_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3:
                ((DialogFragment) target).dismiss();
                return;
        }
    }
}
