/*
 * Wraps a layout whose root LinearLayout is the only view it exposes. inflate builds the tree from
 * a fixed layout resource, and bind stores the root without looking up any children.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for a layout whose root is a {@link LinearLayout} with no bound children.
 */
public final class LinearRootBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    public LinearRootBinding(@NonNull final LinearLayout root) {
        this.root = root;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LinearRootBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearRootBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        final View v = inflater.inflate(2131427371, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static LinearRootBinding bind(@NonNull final View rootView) {
        // No child lookup touches rootView before the cast, so without this check a null rootView
        // would pass the cast and be stored.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other class throws ClassCastException here.
        return new LinearRootBinding((LinearLayout) rootView);
    }
}
