/*
 * Wraps the filter panel's root LinearLayout; unlike the other bindings it stores no child views,
 * so bind looks nothing up.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlebex.fixed_assets.R;

/** Binds the included filter panel (its filter text is looked up by the enclosing binding). */
public final class FilterPanelBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    public FilterPanelBinding(
            @NonNull final LinearLayout root) {
        this.root = root;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FilterPanelBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FilterPanelBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so v is the panel root; attaching, if asked, happens below and
        // needs a non-null parent.
        final View v = inflater.inflate(R.layout.filter_panel, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static FilterPanelBinding bind(@NonNull final View rootView) {
        // No children are looked up, so this never throws for a missing view; it fails with
        // ClassCastException only if the root is not a LinearLayout.
        return new FilterPanelBinding((LinearLayout) rootView);
    }
}
