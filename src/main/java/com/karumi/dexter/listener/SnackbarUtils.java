package com.karumi.dexter.listener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import c.b.a.c.z.o;
import c.b.a.c.z.p;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.karumi.dexter.R;

import java.util.ArrayList;

/**
 * Builds a Snackbar by hand and enqueues it, so an action and a callback can be attached before it
 * is queued.
 */
public class SnackbarUtils {
    public static void show(View view, String message, int duration, String actionText,
                            View.OnClickListener listener, BaseTransientBottomBar.f_2<Snackbar> callback) {
        ViewGroup viewGroup = findSuitableParent(view);
        if (viewGroup == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. "
                    + "Please provide a valid view.");
        }
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The mtrl layout is used only when both attributes read from Snackbar.s resolve. -1 means
        // an attribute is absent.
        TypedArray a = context.obtainStyledAttributes(Snackbar.s);
        int backgroundThemeColorId = a.getResourceId(0, -1);
        int maxWidthId = a.getResourceId(1, -1);
        a.recycle();

        boolean hasBackgroundSpan = backgroundThemeColorId != -1 && maxWidthId != -1;
        int layoutId = hasBackgroundSpan ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include;
        SnackbarContentLayout content =
                (SnackbarContentLayout)
                        inflater.inflate(layoutId, viewGroup, false);
        Snackbar snackbar = new Snackbar(context, viewGroup, content, content);

        final SnackbarContentLayout snackbarContent = ((SnackbarContentLayout) snackbar.f.getChildAt(0));
        final TextView mainTextView = snackbarContent.getMessageView();
        mainTextView.setText(message);
        snackbar.h = duration;

        // The action is touched only when both text and listener are given. Empty text hides the
        // button and clears its listener.
        if (actionText != null && listener != null) {
            TextView buttonView = ((SnackbarContentLayout) snackbar.f.getChildAt(0)).getActionView();
            if (TextUtils.isEmpty(actionText)) {
                buttonView.setVisibility(View.GONE);
                buttonView.setOnClickListener(null);
                snackbar.u = false;
            } else {
                snackbar.u = true;
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(actionText);
                buttonView.setOnClickListener(new o(snackbar, listener));
            }
        }
        if (callback != null) {

            // The callback list is created on first use.
            if (snackbar.p_3 == null) {
                snackbar.p_3 = new ArrayList<>();
            }
            snackbar.p_3.add(callback);
        }
        p manager = p.b();
        int dur = snackbar.i();
        p.b_2 mManagerCallback = snackbar.r;
        // All under the manager's lock. If this bar is already current, its duration is updated,
        // its pending messages are dropped and it is rescheduled, then the method returns. If it
        // is already next, only the duration changes. Otherwise it becomes the next record.
        synchronized (manager.b) {
            if (manager.c(mManagerCallback)) {
                p.c_2 current = manager.d;
                current.b = dur;
                manager.c.removeCallbacksAndMessages(current);
                manager.g(manager.d);
                return;
            } else if (manager.d(mManagerCallback)) {
                manager.e.b = dur;
            } else {
                manager.e = new p.c_2(dur, mManagerCallback);
            }
            p.c_2 oldc = manager.d;
            // d is cleared and h() runs when nothing is current or a(oldc, 4) returns false.
            if (oldc == null || !manager.a(oldc, 4)) {
                manager.d = null;
                manager.h();
            }
        }
    }

    /**
     * Walks up the parents. A CoordinatorLayout or the content FrameLayout ends the search. Any
     * other FrameLayout becomes the fallback, so the outermost one found is returned. Returns null
     * when none exists.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                final ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }
}
