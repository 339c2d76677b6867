/*
 * Keeps typed references to a layout whose FrameLayout root holds three ImageViews, a nested
 * FrameLayout and the scan library's ViewfinderView. inflate builds the tree from a fixed layout
 * resource and passes it to bind. bind looks up the five child ids in order and returns a binding
 * only when all are found; otherwise it throws with the first missing id's name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.scankit.ViewfinderView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScanCameraBinding implements ViewBinding {

    @NonNull
    public final FrameLayout root;

    /**
     * topImage, middleImage and bottomImage are all ImageView, so only their ids tell bind which
     * field each one fills.
     */
    @NonNull
    public final ImageView bottomImage;

    @NonNull
    public final FrameLayout overlayLayout;

    /**
     * Comes from the scan library, so the layout must declare that ViewfinderView class, or a
     * subclass, under this id for bind to succeed.
     */
    @NonNull
    public final ViewfinderView viewfinder;

    @NonNull
    public final ImageView topImage;

    @NonNull
    public final ImageView middleImage;

    public ScanCameraBinding(
            @NonNull final FrameLayout root,
            @NonNull final ImageView topImage,
            @NonNull final ImageView middleImage,
            @NonNull final ImageView bottomImage,
            @NonNull final FrameLayout overlayLayout,
            @NonNull final ViewfinderView viewfinder) {

        this.root = root;
        this.bottomImage = bottomImage;
        this.overlayLayout = overlayLayout;
        this.viewfinder = viewfinder;
        this.topImage = topImage;
        this.middleImage = middleImage;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ScanCameraBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScanCameraBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so that the layout's FrameLayout root comes back instead of
        // parent, which the cast in bind needs.
        final View v = inflater.inflate(2131427369, parent, false);
        if (attachToParent) {
            parent.addView(v);
        }
        return bind(v);
    }

    @NonNull
    public static ScanCameraBinding bind(@NonNull final View rootView) {
        // id always holds the view id being looked up, so the error names the missing view
        int id = 2131230852;
        final ImageView topImage = ViewBindings.findChildViewById(rootView, id);
        if (topImage != null) {

            id = 2131231032;
            final ImageView middleImage = ViewBindings.findChildViewById(rootView, id);
            if (middleImage != null) {

                id = 2131231088;
                final ImageView bottomImage = ViewBindings.findChildViewById(rootView, id);
                if (bottomImage != null) {

                    id = 2131231347;
                    final FrameLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
                    if (overlayLayout != null) {

                        id = 2131231606;
                        final ViewfinderView viewfinder = ViewBindings.findChildViewById(rootView, id);
                        if (viewfinder != null) {
                            // rootView must be a FrameLayout. The cast here runs after all five
                            // lookups, so another root class fails with ClassCastException.
                            return new ScanCameraBinding(
                                    (FrameLayout) rootView, topImage, middleImage, bottomImage, overlayLayout, viewfinder
                            );
                        }
                    }
                }
            }
        }

        // id still holds the lookup that failed, so the message names that view.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

}
