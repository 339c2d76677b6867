/*
 * Wraps the search bar's root LinearLayout only, storing no children, so binding never looks up an
 * id.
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

/** Binds the included search bar (its keyword field is looked up by the enclosing binding). */
public final class SearchBarBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    public SearchBarBinding(
            @NonNull final LinearLayout root) {
        this.root = root;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchBarBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so v is the bar's root; attaching, if asked, happens below and
        // needs a non-null parent.
        final View v = inflater.inflate(R.layout.search_bar, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static SearchBarBinding bind(@NonNull final View rootView) {
        // With no child lookups this never fails for a missing view; a root that is not a
        // LinearLayout throws ClassCastException.
        return new SearchBarBinding((LinearLayout) rootView);
    }
}
