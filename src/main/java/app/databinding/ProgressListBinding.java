/*
 * Keeps typed references to a layout with a LinearLayout root that holds a title, a close button,
 * two RecyclerViews, two ProgressBars, a status text and a toolbar. Both inflate overloads build
 * the tree from a fixed layout resource and hand its root to bind, which can also wrap an existing
 * tree. bind looks up the eight child ids in a fixed order and calls the constructor only if all
 * are present. Otherwise it throws, naming the first missing id.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressListBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    /**
     * gridList and itemList share the RecyclerView type, so bind tells them apart only by id;
     * swapping those ids in the layout would silently swap the fields.
     */
    @NonNull
    public final RecyclerView gridList;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final AppCompatImageButton closeButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Toolbar toolbar;

    /**
     * progressBar and loadingBar are both ProgressBar, so only the id decides which field a bar
     * lands in.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final ProgressBar loadingBar;

    /**
     * Parameters are in bind's lookup order, which differs from the field declaration order. A
     * direct caller can swap the two ProgressBar or the two RecyclerView parameters without a
     * compile error.
     */
    public ProgressListBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView titleText,
            @NonNull final AppCompatImageButton closeButton,
            @NonNull final RecyclerView itemList,
            @NonNull final ProgressBar progressBar,
            @NonNull final ProgressBar loadingBar,
            @NonNull final RecyclerView gridList,
            @NonNull final TextView statusText,
            @NonNull final Toolbar toolbar) {

        this.root = root;
        this.titleText = titleText;
        this.closeButton = closeButton;
        this.itemList = itemList;
        this.progressBar = progressBar;
        this.loadingBar = loadingBar;
        this.gridList = gridList;
        this.statusText = statusText;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressListBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, not parent; attaching is
        // done by addView below.
        final View v = inflater.inflate(2131427368, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Each lookup sits inside the previous null check, so a missing view stops the chain at once
     * and the later ids are never looked up.
     */
    @NonNull
    public static ProgressListBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230851;
        final TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = 2131230881;
            final AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton != null) {

                id = 2131231191;
                final RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
                if (itemList != null) {

                    id = 2131231304;
                    final ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
                    if (progressBar != null) {

                        id = 2131231305;
                        final ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
                        if (loadingBar != null) {

                            id = 2131231351;
                            final RecyclerView gridList = ViewBindings.findChildViewById(rootView, id);
                            if (gridList != null) {

                                id = 2131231541;
                                final TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                if (statusText != null) {

                                    id = 2131231545;
                                    final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                    if (toolbar != null) {
                                        // The root is cast to LinearLayout only here, after all
                                        // eight views are found.
                                        return new ProgressListBinding((LinearLayout) rootView, titleText,
                                                closeButton, itemList, progressBar, loadingBar, gridList, statusText, toolbar);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        // Resolves the id of the first missing view to its resource name.
        // Resources.NotFoundException is thrown instead if the id has no entry.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
