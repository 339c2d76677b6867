package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * The result panel included in the scan layouts (controls.xml): name, code and photo, which the
 * screens look up by id.
 */
public final class ControlsBinding implements ViewBinding {
   public final LinearLayout root;

   private ControlsBinding(LinearLayout root) {
      this.root = root;
   }

   public static ControlsBinding bind(View view) {
      return new ControlsBinding((LinearLayout) view);
   }

   @Override
   public LinearLayout getRoot() {
      return root;
   }
}
