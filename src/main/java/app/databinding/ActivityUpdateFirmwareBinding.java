/*
 * Wraps the inflated firmware update layout so the screen reaches its six child views through
 * typed fields. Both inflate overloads pass the layout root to bind, which resolves the children
 * one after another and gives up at the first missing id; the constructor only stores what bind
 * found, and getRoot returns the enclosing LinearLayout.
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

/** Binds the firmware update screen: printer picture and name, version, notes and the update button. */
public final class ActivityUpdateFirmwareBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView backTextView;

    @NonNull
    public final ImageView printerImage;

    @NonNull
    public final TextView printerName;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView updateButton;

    public ActivityUpdateFirmwareBinding(
            @NonNull final LinearLayout root,
            @NonNull final TextView backTextView,
            @NonNull final ImageView printerImage,
            @NonNull final TextView printerName,
            @NonNull final TextView versionText,
            @NonNull final TextView descriptionText,
            @NonNull final TextView updateButton) {
        this.root = root;
        this.backTextView = backTextView;
        this.printerImage = printerImage;
        this.printerName = printerName;
        this.versionText = versionText;
        this.descriptionText = descriptionText;
        this.updateButton = updateButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActivityUpdateFirmwareBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUpdateFirmwareBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so v is the layout's root, not the parent; the parent, if any,
        // still supplies layout params for v.
        final View v = inflater.inflate(R.layout.activity_update_firmware, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true; otherwise this line throws
            // NullPointerException.
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static ActivityUpdateFirmwareBinding bind(@NonNull final View rootView) {
        // id holds the view being looked up, so the error names the missing view
        int id;
        id = R.id.backTextView;
        // The six lookups follow field order, each nested inside the previous success, so only the
        // first absent view is ever reported: if printerName and updateButton are both missing,
        // the error names printerName.
        final TextView backTextView = ViewBindings.findChildViewById(rootView, id);
        if (backTextView != null) {
            id = R.id.printerImage;
            final ImageView printerImage = ViewBindings.findChildViewById(rootView, id);
            if (printerImage != null) {
                id = R.id.printerName;
                final TextView printerName = ViewBindings.findChildViewById(rootView, id);
                if (printerName != null) {
                    id = R.id.versionText;
                    final TextView versionText = ViewBindings.findChildViewById(rootView, id);
                    if (versionText != null) {
                        id = R.id.descriptionText;
                        final TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
                        if (descriptionText != null) {
                            id = R.id.updateButton;
                            final TextView updateButton = ViewBindings.findChildViewById(rootView, id);
                            if (updateButton != null) {
                                // Every child is non-null at this point; the root is cast
                                // unchecked, so a layout whose root is not a LinearLayout throws
                                // ClassCastException here.
                                return new ActivityUpdateFirmwareBinding((LinearLayout) rootView, backTextView, printerImage, printerName, versionText, descriptionText, updateButton);
                            }
                        }
                    }
                }
            }
        }
        // Control falls through to here only from a failed lookup, and id was last set just before
        // that lookup, so the resource name printed is the one that was missing.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
