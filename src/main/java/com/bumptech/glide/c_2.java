package com.bumptech.glide;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import kotlin.sequences.Sequence;

/** An obfuscated accessor: {@code t} is androidx.core's {@code ViewGroup.children}. */
public final class c_2 {
    private c_2() {
    }

    public static Sequence<View> t(ViewGroup group) {
        return ViewGroupKt.getChildren(group);
    }
}
