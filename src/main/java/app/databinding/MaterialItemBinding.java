/*
 * Wraps one inflated label material card so a list reaches its picture and name through typed
 * fields. inflate hands the card root to bind, which checks for materialImage and then
 * materialName before storing both.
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

/** Binds one label material card: picture and name. */
public final class MaterialItemBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageView materialImage;

    @NonNull
    public final TextView materialName;

    public MaterialItemBinding(
            @NonNull final LinearLayout root,
            @NonNull final ImageView materialImage,
            @NonNull final TextView materialName) {
        this.root = root;
        this.materialImage = materialImage;
        this.materialName = materialName;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MaterialItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaterialItemBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so v is the card root; the parent, when given, only supplies
        // layout params until the optional addView below.
        final View v = inflater.inflate(R.layout.material_item, parent, false);
        if (attachToParent) {
            // A non-null parent is needed whenever attachToParent is true, since addView on null
            // throws NullPointerException.
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static MaterialItemBinding bind(@NonNull final View rootView) {
        // id holds the view being looked up, so the error names the missing view
        int id;
        id = R.id.materialImage;
        final ImageView materialImage = ViewBindings.findChildViewById(rootView, id);
        // The name is looked up only once the image is found, so a card missing both reports
        // materialImage.
        if (materialImage != null) {
            id = R.id.materialName;
            final TextView materialName = ViewBindings.findChildViewById(rootView, id);
            if (materialName != null) {
                // The root cast is unchecked, so a card whose root is not a LinearLayout throws
                // ClassCastException here.
                return new MaterialItemBinding((LinearLayout) rootView, materialImage, materialName);
            }
        }
        // id holds the lookup that returned null, so the exception names the view that was
        // actually missing.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
