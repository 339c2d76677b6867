/*
 * Keeps typed references to a layout with a LinearLayout root, including two nested bindings,
 * SearchBarBinding and FilterPanelBinding, built from container views found inside it. inflate
 * builds the tree from a fixed layout resource and hands it to bind. bind looks up each id in
 * order and wraps the two containers by calling the nested classes' bind methods as it reaches
 * them. It builds this binding only when every lookup succeeds, and the first missing id ends the
 * chain with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchEditBinding implements ViewBinding {

    @NonNull
    public final AppCompatTextView emptyHint;

    @NonNull
    public final LinearLayout root;

    /**
     * historyList and resultList are both RecyclerView. bind assigns them by id alone, so swapped
     * ids would swap the lists without an error.
     */
    @NonNull
    public final RecyclerView historyList;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Holds a binding object, not a view; bind creates it by passing the container view found
     * under its id to SearchBarBinding.bind, and filterPanel is made the same way.
     */
    @NonNull
    public final SearchBarBinding searchBar;

    @NonNull
    public final RecyclerView resultList;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final FilterPanelBinding filterPanel;

    @NonNull
    public final TextView countText;

    @NonNull
    public final AppCompatEditText keywordInput;

    /**
     * Parameters follow bind's lookup order. The assignments below run in a slightly different
     * order, which has no effect since each only stores a reference.
     */
    public SearchEditBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView titleText,
            @NonNull final LinearLayout contentLayout,
            @NonNull final SearchBarBinding searchBar,
            @NonNull final AppCompatTextView emptyHint,
            @NonNull final RecyclerView resultList,
            @NonNull final RecyclerView historyList,
            @NonNull final FilterPanelBinding filterPanel,
            @NonNull final AppCompatEditText keywordInput,
            @NonNull final TextView countText,
            @NonNull final Toolbar toolbar) {

        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.searchBar = searchBar;
        this.emptyHint = emptyHint;
        this.resultList = resultList;
        this.filterPanel = filterPanel;
        this.historyList = historyList;
        this.keywordInput = keywordInput;
        this.countText = countText;
        this.toolbar = toolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SearchEditBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchEditBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false returns the layout root rather than parent, which bind casts to
        // LinearLayout.
        final View v = inflater.inflate(2131427365, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static SearchEditBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230851;
        final TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = 2131230931;
            final LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {

                id = 2131230948;
                // Fetched as a plain View because it is only passed on to SearchBarBinding.bind as
                // that binding's root.
                final View searchContainer = ViewBindings.findChildViewById(rootView, id);
                if (searchContainer != null) {

                    // id is not changed for the nested bind. An exception thrown inside
                    // SearchBarBinding.bind therefore comes from that class and propagates out of
                    // this method, leaving the remaining lookups here undone.
                    final SearchBarBinding searchBar = SearchBarBinding.bind(searchContainer);
                    id = 2131231019;
                    final AppCompatTextView emptyHint = ViewBindings.findChildViewById(rootView, id);
                    if (emptyHint != null) {

                        id = 2131231115;
                        final RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
                        if (resultList != null) {

                            id = 2131231117;
                            final RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
                            if (historyList != null) {

                                id = 2131231235;
                                final View filterPanelContainer = ViewBindings.findChildViewById(rootView, id);
                                if (filterPanelContainer != null) {

                                    // Same pattern as the search bar: the panel container is
                                    // wrapped by FilterPanelBinding.bind before the keyword input
                                    // is looked up.
                                    final FilterPanelBinding filterPanel = FilterPanelBinding.bind(filterPanelContainer);
                                    id = 2131231393;
                                    final AppCompatEditText keywordInput = ViewBindings.findChildViewById(rootView, id);
                                    if (keywordInput != null) {

                                        id = 2131231541;
                                        final TextView countText = ViewBindings.findChildViewById(rootView, id);
                                        if (countText != null) {

                                            id = 2131231545;
                                            final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                            if (toolbar != null) {
                                                // rootView is cast to LinearLayout only after every
                                                // lookup and both nested binds have succeeded.
                                                return new SearchEditBinding((LinearLayout) rootView, titleText,
                                                        contentLayout, searchBar, emptyHint, resultList, historyList, filterPanel, keywordInput, countText, toolbar);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when one of this method's own lookups returned null. id names that view;
        // for example, it names the keyword input's id when everything before it was found.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
