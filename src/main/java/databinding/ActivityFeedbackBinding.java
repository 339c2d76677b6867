/*
 * Binds the activity_feedback layout to typed fields. inflate builds the view tree and passes its
 * root to bind, which finds the back text, the close text and the WebView by id and keeps them
 * with the root in one holder whose fields never change.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlebex.fixed_assets.R;

/** View binding for activity_feedback.xml: a back and a close button over the page's WebView. */
public final class ActivityFeedbackBinding implements ViewBinding {
    public final LinearLayout rootView;

    public final TextView backTextView;

    public final TextView finishText;

    public final WebView webView;

    private ActivityFeedbackBinding(LinearLayout rootView, TextView backTextView, TextView finishText, WebView webView) {
        this.rootView = rootView;
        this.backTextView = backTextView;
        this.finishText = finishText;
        this.webView = webView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFeedbackBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is given to the inflater only for layout params, and the root is added
     * afterwards; parent must be non-null when attachToParent is true.
     */
    public static ActivityFeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_feedback, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the first view the layout lacks. */
    public static ActivityFeedbackBinding bind(View rootView) {
        // id tracks the view being looked up, so after a null lookup it still holds that view's
        // id. If webView is absent, the error names R.id.webView.
        int id = R.id.backTextView;
        TextView backTextView = ViewBindings.findChildViewById(rootView, id);
        if (backTextView != null) {
            id = R.id.finishText;
            TextView finishText = ViewBindings.findChildViewById(rootView, id);
            if (finishText != null) {
                id = R.id.webView;
                WebView webView = ViewBindings.findChildViewById(rootView, id);
                if (webView != null) {
                    // A layout whose root is not a LinearLayout fails here with
                    // ClassCastException.
                    return new ActivityFeedbackBinding((LinearLayout) rootView, backTextView, finishText, webView);
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
