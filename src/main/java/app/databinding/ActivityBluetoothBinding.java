/*
 * Wraps the inflated printer search layout so the screen reaches its four child views through
 * typed fields. Both inflate overloads pass the layout root to bind, which finds each child by id
 * and stops at the first one that is absent; getRoot returns the LinearLayout that holds them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlebex.fixed_assets.R;

/** Binds the printer search screen: back, discovery button, scan spinner and the device list. */
public final class ActivityBluetoothBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView backTextView;

    @NonNull
    public final TextView btnDiscovery;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    public ActivityBluetoothBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView backTextView,
            @NonNull final TextView btnDiscovery,
            @NonNull final ProgressBar progressBar,
            @NonNull final RecyclerView recyclerView) {
        this.root = root;
        this.backTextView = backTextView;
        this.btnDiscovery = btnDiscovery;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityBluetoothBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBluetoothBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attachToRoot false makes v the layout's own root rather than the parent;
        // parent, when given, still supplies the layout params, and attaching is done by hand
        // below.
        final View v = inflater.inflate(R.layout.activity_bluetooth, parent, false);
        if (attachToParent) {
            // A non-null parent is required whenever attachToParent is true, since this call on
            // null throws NullPointerException.
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static ActivityBluetoothBinding bind(@NonNull final View rootView) {
        // id holds the view being looked up, so the error names the missing view
        int id;
        id = R.id.backTextView;
        // Lookups run in field order and stop at the first miss, so if btnDiscovery and
        // progressBar are both absent the error names btnDiscovery only.
        final TextView backTextView = ViewBindings.findChildViewById(rootView, id);
        if (backTextView != null) {
            id = R.id.btnDiscovery;
            final TextView btnDiscovery = ViewBindings.findChildViewById(rootView, id);
            if (btnDiscovery != null) {
                id = R.id.progressBar;
                final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                if (progressBar != null) {
                    id = R.id.recyclerView;
                    final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (recyclerView != null) {
                        // The root is cast without a check, so a root that is not a LinearLayout
                        // fails here with ClassCastException instead of the missing-view error.
                        return new ActivityBluetoothBinding((LinearLayout) rootView, backTextView, btnDiscovery, progressBar, recyclerView);
                    }
                }
            }
        }
        // Reached only after a null lookup; id still holds that lookup's id, so the name is
        // exactly the missing view's.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
