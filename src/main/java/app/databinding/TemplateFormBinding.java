/*
 * Keeps typed references to a layout whose ConstraintLayout root holds a title, three
 * ConstraintLayout panels, a header text, two TemplateNumView instances, a toolbar and three label
 * texts. The inflate overloads create the tree from a fixed layout resource and pass it to bind.
 * bind looks up the eleven child ids in a fixed order and builds the binding only when every one
 * is found; the first missing id ends the search with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlebex.fixed_assets.view.TemplateNumView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TemplateFormBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout root;

    /**
     * firstPanel, secondPanel and thirdPanel share the ConstraintLayout type, so only their ids
     * decide which field each fills.
     */
    @NonNull
    public final ConstraintLayout firstPanel;

    @NonNull
    public final ConstraintLayout secondPanel;

    @NonNull
    public final ConstraintLayout thirdPanel;

    @NonNull
    public final TextView titleText;

    /**
     * TemplateNumView is an app view class. The view under this id must be that class or a
     * subclass; otherwise the assignment in bind throws ClassCastException instead of the
     * missing-view exception.
     */
    @NonNull
    public final TemplateNumView firstNumber;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TemplateNumView secondNumber;

    /**
     * labelOne, labelTwo and labelThree are plain TextViews matched by id alone, like headerText
     * and titleText.
     */
    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    /**
     * Parameters follow bind's lookup order. With eleven views and many repeated types, a direct
     * caller can misplace arguments without a compile error.
     */
    public TemplateFormBinding(
            @NonNull final ConstraintLayout root,
            @NonNull final TextView titleText,
            @NonNull final ConstraintLayout firstPanel,
            @NonNull final ConstraintLayout secondPanel,
            @NonNull final ConstraintLayout thirdPanel,
            @NonNull final TextView headerText,
            @NonNull final TemplateNumView firstNumber,
            @NonNull final TemplateNumView secondNumber,
            @NonNull final Toolbar toolbar,
            @NonNull final TextView labelOne,
            @NonNull final TextView labelTwo,
            @NonNull final TextView labelThree) {

        this.root = root;
        this.titleText = titleText;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.thirdPanel = thirdPanel;
        this.headerText = headerText;
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }

    /**
     * Returns the ConstraintLayout root that bind received, typed narrower than ViewBinding's
     * View.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With no parent, the root is inflated without parent LayoutParams and left detached for the
     * caller to add.
     */
    @NonNull
    public static TemplateFormBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TemplateFormBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot false makes the call return the layout's own root. parent only shapes its
        // LayoutParams, and attaching happens through addView below.
        final View v = inflater.inflate(2131427370, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Each lookup runs only if all earlier ones returned non-null, so at most one missing view is
     * detected per call.
     */
    @NonNull
    public static TemplateFormBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230851;
        final TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = 2131230911;
            final ConstraintLayout firstPanel = ViewBindings.findChildViewById(rootView, id);
            if (firstPanel != null) {

                id = 2131230912;
                final ConstraintLayout secondPanel = ViewBindings.findChildViewById(rootView, id);
                if (secondPanel != null) {

                    id = 2131231147;
                    final ConstraintLayout thirdPanel = ViewBindings.findChildViewById(rootView, id);
                    if (thirdPanel != null) {

                        id = 2131231541;
                        final TextView headerText = ViewBindings.findChildViewById(rootView, id);
                        if (headerText != null) {

                            id = 2131231542;
                            final TemplateNumView firstNumber = ViewBindings.findChildViewById(rootView, id);
                            if (firstNumber != null) {

                                id = 2131231543;
                                final TemplateNumView secondNumber = ViewBindings.findChildViewById(rootView, id);
                                if (secondNumber != null) {

                                    id = 2131231545;
                                    final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                    if (toolbar != null) {

                                        // The three labels are checked after the toolbar, so a
                                        // layout missing both the toolbar and a label reports the
                                        // toolbar.
                                        id = 2131231568;
                                        final TextView labelOne = ViewBindings.findChildViewById(rootView, id);
                                        if (labelOne != null) {

                                            id = 2131231577;
                                            final TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
                                            if (labelTwo != null) {

                                                id = 2131231580;
                                                final TextView labelThree = ViewBindings.findChildViewById(rootView, id);
                                                if (labelThree != null) {
                                                    // The cast to ConstraintLayout happens after all
                                                    // lookups; another root class causes
                                                    // ClassCastException here.
                                                    return new TemplateFormBinding(
                                                            (ConstraintLayout) rootView, titleText, firstPanel, secondPanel, thirdPanel,
                                                            headerText, firstNumber, secondNumber, toolbar, labelOne, labelTwo, labelThree
                                                    );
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
        }

        // getResourceName gives the resource name of the failed id for the message. It throws
        // Resources.NotFoundException instead if the id has no entry.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
