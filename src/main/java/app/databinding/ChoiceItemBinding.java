/*
 * Wraps one inflated single-choice row so a list adapter reaches its text and check mark without
 * repeated lookups. inflate hands the row root to bind, which checks for choiceText and then
 * checkMark, and the constructor stores both.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlebex.fixed_assets.R;

/** Binds one row of a single-choice list: text and check mark. */
public final class ChoiceItemBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView choiceText;

    @NonNull
    public final ImageView checkMark;

    public ChoiceItemBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView choiceText,
            @NonNull final ImageView checkMark) {
        this.root = root;
        this.choiceText = choiceText;
        this.checkMark = checkMark;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ChoiceItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChoiceItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so the result is the row root; a list adapter can pass its parent
        // for layout params without the row being added yet.
        final View v = inflater.inflate(R.layout.choice_item, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, since addView on null throws
            // NullPointerException.
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static ChoiceItemBinding bind(@NonNull final View rootView) {
        // id holds the view being looked up, so the error names the missing view
        int id;
        id = R.id.choiceText;
        final TextView choiceText = ViewBindings.findChildViewById(rootView, id);
        // If choiceText is absent, checkMark is never looked up and the error below names
        // choiceText.
        if (choiceText != null) {
            id = R.id.checkMark;
            final ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
            if (checkMark != null) {
                // The root is cast unchecked, so a row whose root is not a LinearLayout throws
                // ClassCastException.
                return new ChoiceItemBinding((LinearLayout) rootView, choiceText, checkMark);
            }
        }
        // id still holds the failed lookup's id, so the message names exactly the missing view.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
