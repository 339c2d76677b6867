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
 * Views of the manual inventory screen (activity_inventory_hand.xml), under the short names its
 * activity reads: b capture toggle, c camera preview, d close, e submit, f divider, g remark,
 * h remark counter, i card, j camera area, k photo, n title.
 */
public final class ActivityInventoryHandBinding implements ViewBinding {
   public final RelativeLayout rootView;
   public final CheckBox b;
   public final PreviewView c;
   public final View d;
   public final Button e;
   public final View f;
   public final EditText g;
   public final TextView h;
   public final RelativeLayout i;
   public final FrameLayout j;
   public final ImageView k;
   public final TextView n;

   private ActivityInventoryHandBinding(RelativeLayout rootView, CheckBox b, PreviewView c, View d, Button e, View f,
         EditText g, TextView h, RelativeLayout i, FrameLayout j, ImageView k, TextView n) {
      this.rootView = rootView;
      this.b = b;
      this.c = c;
      this.d = d;
      this.e = e;
      this.f = f;
      this.g = g;
      this.h = h;
      this.i = i;
      this.j = j;
      this.k = k;
      this.n = n;
   }

   public static ActivityInventoryHandBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityInventoryHandBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.activity_inventory_hand, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   /** Throws NullPointerException naming the first view the layout lacks. */
   public static ActivityInventoryHandBinding bind(View view) {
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
      return (T) view;
   }

   @Override
   public RelativeLayout getRoot() {
      return rootView;
   }
}
