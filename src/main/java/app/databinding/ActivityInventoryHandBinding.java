/*
 * Gives the manual inventory screen typed access to its root and eleven child views. Inflating
 * passes the layout root to bind, which resolves each child through find; a missing id aborts
 * binding with an error that names it, so a returned binding never holds a null child.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlebex.fixed_assets.R;

/**
 * Views of the manual inventory screen (activity_inventory_hand.xml), named after their view ids.
 */
public final class ActivityInventoryHandBinding implements ViewBinding {
   public final RelativeLayout rootView;
   public final CheckBox capture;
   public final PreviewView handPreview;
   public final View handClose;
   public final Button handSubmit;
   public final View handDivider;
   public final EditText remark;
   public final TextView remarkCount;
   public final RelativeLayout handCard;
   public final FrameLayout cameraLayout;
   public final ImageView handPhoto;
   public final TextView handTitle;

   private ActivityInventoryHandBinding(RelativeLayout rootView, CheckBox capture, PreviewView handPreview, View handClose,
         Button handSubmit, View handDivider, EditText remark, TextView remarkCount, RelativeLayout handCard,
         FrameLayout cameraLayout, ImageView handPhoto, TextView handTitle) {
      this.rootView = rootView;
      this.capture = capture;
      this.handPreview = handPreview;
      this.handClose = handClose;
      this.handSubmit = handSubmit;
      this.handDivider = handDivider;
      this.remark = remark;
      this.remarkCount = remarkCount;
      this.handCard = handCard;
      this.cameraLayout = cameraLayout;
      this.handPhoto = handPhoto;
      this.handTitle = handTitle;
   }

   public static ActivityInventoryHandBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityInventoryHandBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the returned view is the layout root itself; parent only lends
      // layout params until it is added below.
      View root = inflater.inflate(R.layout.activity_inventory_hand, parent, false);
      if (attachToParent) {
         // When attachToParent is true, parent must not be null, or this call throws
         // NullPointerException.
         parent.addView(root);
      }
      return bind(root);
   }

   /** Throws NullPointerException naming the first view the layout lacks. */
   public static ActivityInventoryHandBinding bind(View view) {
      // Java evaluates arguments left to right, so the root cast comes first and the ids are
      // checked in the listed order; with capture present but hand_preview absent, the exception
      // names hand_preview.
      return new ActivityInventoryHandBinding((RelativeLayout) view, find(view, R.id.capture), find(view, R.id.hand_preview),
            find(view, R.id.hand_close), find(view, R.id.hand_submit), find(view, R.id.hand_divider), find(view, R.id.remark),
            find(view, R.id.remark_count), find(view, R.id.hand_card), find(view, R.id.camera_layout),
            find(view, R.id.hand_photo), find(view, R.id.hand_title));
   }

   @SuppressWarnings("unchecked")
   private static <T extends View> T find(View root, int id) {
      View view = ViewBindings.findChildViewById(root, id);
      if (view == null) {
         throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
      }
      // Because T is erased, this cast checks nothing here; a view of the wrong class fails with
      // ClassCastException in bind, where the result meets the constructor's typed parameter.
      return (T) view;
   }

   @Override
   public RelativeLayout getRoot() {
      return rootView;
   }
}
