/*
 * Keeps typed references to a layout whose LinearLayout root holds a title text, a RecyclerView, a
 * second text and a toolbar. inflate creates the tree from a fixed layout resource, attaches it to
 * a parent when asked, and passes it to bind. bind looks up the four child ids in order and builds
 * the binding only when all are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListToolbarBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView subtitleText;

    public ListToolbarBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView titleText,
            @NonNull final RecyclerView itemList,
            @NonNull final TextView subtitleText,
            @NonNull final Toolbar toolbar) {

        this.root = root;
        this.titleText = titleText;
        this.itemList = itemList;
        this.subtitleText = subtitleText;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListToolbarBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListToolbarBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the layout root, which is what
        // bind expects. The parent, if any, only supplies LayoutParams.
        final View v = inflater.inflate(2131427364, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static ListToolbarBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230851;
        final TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = 2131231329;
            // Typed as RecyclerView, so a view of another class under this id throws
            // ClassCastException on assignment rather than being reported as missing.
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
            if (itemList != null) {

                id = 2131231541;
                final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);

                if (subtitleText != null) {
                    id = 2131231545;
                    final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);

                    if (toolbar != null) {
                        // rootView is cast to LinearLayout only after all four lookups succeed.
                        return new ListToolbarBinding(
                                (LinearLayout) rootView,
                                titleText, itemList, subtitleText, toolbar
                        );
                    }
                }
            }
        }

        // Reached only when a lookup returned null. id then holds the id of that first missing
        // view; for example, it holds the toolbar's id when the three earlier views were found.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
