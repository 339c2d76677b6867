package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * The asset panel included in the scan layouts (section.xml): name, code and photo, which the
 * screens look up by id.
 */
public final class SectionBinding implements ViewBinding {
   public final LinearLayout root;

   private SectionBinding(LinearLayout root) {
      this.root = root;
   }

   public static SectionBinding bind(View view) {
      return new SectionBinding((LinearLayout) view);
   }

   @Override
   public LinearLayout getRoot() {
      return root;
   }
}
