/*
 * Keeps typed references to the views of one inflated layout whose root is a LinearLayout, so
 * screen code can reach the header, scroll area, row layouts, footer, photo, text views and
 * toolbar without its own id lookups. Both inflate overloads create the view tree from a fixed
 * layout resource and pass its root to bind, and bind can also be called directly on a tree that
 * already exists. bind looks up twenty-seven child ids in a fixed order and calls the constructor
 * only when all of them are found. Otherwise it throws, naming the first id it could not find.
 * Every field is final and set once, so a binding points at the same views for its whole life.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.ixlebex.fixed_assets.view.ResizableImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DetailFormBinding implements ViewBinding {

    /**
     * Like every view field below, this is never null in a binding made by bind, because bind
     * returns only after each lookup has passed its null check.
     */
    @NonNull
    public final RelativeLayout headerLayout;

    /**
     * The view handed to bind, cast to LinearLayout. getRoot returns it, and inflate is what
     * attaches it to a parent.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout row2Layout;

    @NonNull
    public final ConstraintLayout infoLayout;

    @NonNull
    public final TextView row1Value;

    @NonNull
    public final TextView row3Label;

    @NonNull
    public final LinearLayout row5Layout;

    @NonNull
    public final TextView dateText;

    /**
     * Must be a NestedScrollView or a subclass. findChildViewById is generic, so the assignment in
     * bind casts the found view, and a view of a different class throws ClassCastException instead
     * of counting as missing.
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Shares the AppCompatImageButton type with backButton. bind tells them apart only by id, so
     * swapped ids in the layout would swap these two fields without any error.
     */
    @NonNull
    public final AppCompatImageButton moreButton;

    /**
     * Typed as the app's ResizableImageView, so the view under this id in the layout must be that
     * class or a subclass for bind to succeed.
     */
    @NonNull
    public final ResizableImageView photoView;

    /**
     * Looked up last in bind, so a missing toolbar is reported only when all twenty-six earlier
     * views exist.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView row1Label;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView row2Label;

    @NonNull
    public final LinearLayout row4Layout;

    @NonNull
    public final TextView row5Label;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView quantityText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final ImageView row1Icon;

    @NonNull
    public final LinearLayout row1Layout;

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final LinearLayout row3Layout;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final AppCompatImageButton backButton;

    /**
     * Stores the views exactly as passed, with no null or type checks of its own. Parameters
     * follow bind's lookup order, not the order the fields are declared in, so a direct caller
     * must match them by position. Many neighbouring parameters share a type, such as the
     * TextViews, so a misordered call still compiles.
     */
    public DetailFormBinding(
            @NonNull final LinearLayout root,
            @NonNull final AppCompatImageButton backButton,
            @NonNull final TextView titleText,
            @NonNull final RelativeLayout headerLayout,
            @NonNull final NestedScrollView scrollView,
            @NonNull final TextView subtitleText,
            @NonNull final ConstraintLayout infoLayout,
            @NonNull final LinearLayout row1Layout,
            @NonNull final TextView row1Label,
            @NonNull final TextView row1Value,
            @NonNull final ImageView row1Icon,
            @NonNull final LinearLayout row2Layout,
            @NonNull final TextView row2Label,
            @NonNull final LinearLayout row3Layout,
            @NonNull final TextView row3Label,
            @NonNull final AppCompatButton actionButton,
            @NonNull final LinearLayout row4Layout,
            @NonNull final LinearLayout row5Layout,
            @NonNull final TextView row5Label,
            @NonNull final AppCompatImageButton moreButton,
            @NonNull final RelativeLayout footerLayout,
            @NonNull final ResizableImageView photoView,
            @NonNull final TextView priceText,
            @NonNull final TextView quantityText,
            @NonNull final TextView dateText,
            @NonNull final TextView statusText,
            @NonNull final TextView noteText,
            @NonNull final Toolbar toolbar) {

        this.root = root;
        this.backButton = backButton;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.scrollView = scrollView;
        this.subtitleText = subtitleText;
        this.infoLayout = infoLayout;
        this.row1Layout = row1Layout;
        this.row1Label = row1Label;
        this.row1Value = row1Value;
        this.row1Icon = row1Icon;
        this.row2Layout = row2Layout;
        this.row2Label = row2Label;
        this.row3Layout = row3Layout;
        this.row3Label = row3Label;
        this.actionButton = actionButton;
        this.row4Layout = row4Layout;
        this.row5Layout = row5Layout;
        this.row5Label = row5Label;
        this.moreButton = moreButton;
        this.footerLayout = footerLayout;
        this.photoView = photoView;
        this.priceText = priceText;
        this.quantityText = quantityText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.noteText = noteText;
        this.toolbar = toolbar;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers can use layout methods on
     * the root without a cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Shortcut with no parent: the root is inflated without parent LayoutParams and left
     * unattached, so the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static DetailFormBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, it only supplies LayoutParams during inflation; attaching is done
     * here rather than by the inflater. Example: inflate(inflater, container, true) returns a
     * binding whose getRoot() is already a child of container, while passing false returns the
     * same binding with the root detached.
     */
    @NonNull
    public static DetailFormBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The int is the layout resource id. Passing false keeps LayoutInflater.inflate returning
        // the layout's own root; with true it would return parent, and bind would then search and
        // cast the wrong view.
        final View v = inflater.inflate(2131427372, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so if bind throws, the view stays in parent
            // without a binding.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Accepts any view tree whose root is a LinearLayout and whose descendants carry all
     * twenty-seven ids, whether it came from inflate or elsewhere. Each lookup is nested inside
     * the previous null check, so the constructor is reached only when every view exists. Leaving
     * any level falls through to the exception at the end, with id still set to the one that
     * failed.
     */
    @NonNull
    public static DetailFormBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230799;
        // ViewBindings.findChildViewById searches only rootView's descendants, never rootView
        // itself, and returns null when no descendant has the id.
        final AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = 2131230851;
            final TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = 2131230868;
                final RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
                // Example: with backButton and titleText found but no view carrying the header id,
                // this check fails. Control drops past every closing brace to the throw, and the
                // message names the header id because id was set just before this lookup.
                if (headerLayout != null) {

                    id = 2131230931;
                    final NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                    if (scrollView != null) {

                        id = 2131230958;
                        final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                        if (subtitleText != null) {

                            id = 2131231080;
                            final ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                            if (infoLayout != null) {

                                id = 2131231112;
                                final LinearLayout row1Layout = ViewBindings.findChildViewById(rootView, id);
                                if (row1Layout != null) {

                                    id = 2131231113;
                                    final TextView row1Label = ViewBindings.findChildViewById(rootView, id);
                                    if (row1Label != null) {

                                        id = 2131231116;
                                        final TextView row1Value = ViewBindings.findChildViewById(rootView, id);
                                        if (row1Value != null) {

                                            id = 2131231118;
                                            final ImageView row1Icon = ViewBindings.findChildViewById(rootView, id);
                                            if (row1Icon != null) {

                                                id = 2131231119;
                                                final LinearLayout row2Layout = ViewBindings.findChildViewById(rootView, id);
                                                if (row2Layout != null) {

                                                    id = 2131231120;
                                                    final TextView row2Label = ViewBindings.findChildViewById(rootView, id);
                                                    if (row2Label != null) {

                                                        id = 2131231248;
                                                        final LinearLayout row3Layout = ViewBindings.findChildViewById(rootView, id);
                                                        if (row3Layout != null) {

                                                            id = 2131231249;
                                                            final TextView row3Label = ViewBindings.findChildViewById(rootView, id);
                                                            if (row3Label != null) {

                                                                id = 2131231298;
                                                                final AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
                                                                if (actionButton != null) {

                                                                    id = 2131231299;
                                                                    final LinearLayout row4Layout = ViewBindings.findChildViewById(rootView, id);
                                                                    if (row4Layout != null) {

                                                                        id = 2131231302;
                                                                        final LinearLayout row5Layout = ViewBindings.findChildViewById(rootView, id);
                                                                        if (row5Layout != null) {

                                                                            id = 2131231303;
                                                                            final TextView row5Label = ViewBindings.findChildViewById(rootView, id);
                                                                            if (row5Label != null) {

                                                                                id = 2131231484;
                                                                                final AppCompatImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
                                                                                if (moreButton != null) {

                                                                                    id = 2131231508;
                                                                                    final RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (footerLayout != null) {

                                                                                        id = 2131231509;
                                                                                        // When several ids are missing, only the first in
                                                                                        // this order is reported. The lookup order here, the
                                                                                        // constructor parameters and the final constructor
                                                                                        // call must stay in step when a view is added or
                                                                                        // removed.
                                                                                        final ResizableImageView photoView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (photoView != null) {

                                                                                            id = 2131231510;
                                                                                            final TextView priceText = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (priceText != null) {

                                                                                                id = 2131231511;
                                                                                                final TextView quantityText = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (quantityText != null) {

                                                                                                    id = 2131231513;
                                                                                                    final TextView dateText = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (dateText != null) {

                                                                                                        id = 2131231522;
                                                                                                        final TextView statusText = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (statusText != null) {

                                                                                                            id = 2131231541;
                                                                                                            final TextView noteText = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (noteText != null) {

                                                                                                                id = 2131231545;
                                                                                                                final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (toolbar != null) {
                                                                                                                    // The cast of rootView to LinearLayout runs only
                                                                                                                    // here, after all lookups. A tree with another root
                                                                                                                    // class therefore fails with ClassCastException, and
                                                                                                                    // only once every child has been found.
                                                                                                                    return new DetailFormBinding((LinearLayout) rootView, backButton, titleText, headerLayout, scrollView, subtitleText, infoLayout, row1Layout, row1Label, row1Value, row1Icon, row2Layout, row2Label, row3Layout, row3Label, actionButton, row4Layout, row5Layout, row5Label, moreButton, footerLayout, photoView, priceText, quantityText, dateText, statusText, noteText, toolbar);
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
                        }
                    }
                }
            }
        }

        // getResourceName turns the numeric id into its resource name for the message. It throws
        // Resources.NotFoundException instead if the id has no entry in rootView's resources.
        final String resourceName = rootView.getResources().getResourceName(id);
        // A missing view is reported as a NullPointerException carrying the resource name; bind
        // never returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
