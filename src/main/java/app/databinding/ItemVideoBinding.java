/*
 * Holds typed references to the views of one inflated, ConstraintLayout-rooted tree, including a
 * CameraX PreviewView, a mute checkbox, a guideline and two nested bindings for included
 * sub-layouts. inflate creates the tree from a layout resource, optionally adds it to a parent and
 * passes it to bind. bind looks up children by resource id in a fixed order; most are required and
 * abort with an exception naming the missing view, while the guideline and both nested bindings
 * are taken only if present. The final fields are set once in the constructor, and getRoot returns
 * the tree's top view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic code can obtain the root via getRoot without knowing this
 * concrete class.
 */
public final class ItemVideoBinding implements ViewBinding {
   /**
    * Top of the tree, obtained in bind by casting the view passed in; barLayout holds the same
    * object.
    */
   public final ConstraintLayout rootLayout;

   /**
    * Fields other than guideline, includedPanel and includedControls are non-null when built by
    * bind, because their lookups are required.
    */
   public final LinearLayout contentLayout;

   public final AppCompatCheckBox selectCheckBox;

   public final RelativeLayout mainLayout;

   public final TextView captionText;

   public final TextView sizeText;

   /**
    * Nullable: bind stores whatever the lookup returned, so callers must check before use.
    */
   public final Guideline guideline;

   public final TextView durationText;

   public final TextView footerText;

   /**
    * Nullable: set only when the included panel view exists in the inflated tree; otherwise bind
    * leaves it null.
    */
   public final SectionBinding includedPanel;

   /**
    * Nullable in the same way as includedPanel, depending on whether the controls include is
    * present.
    */
   public final ControlsBinding includedControls;

   public final ConstraintLayout controlsLayout;

   public final TextView extraText;

   public final AppCompatCheckBox muteCheckBox;

   public final LinearLayout actionLayout;

   public final AppCompatImageView thumbImage;

   public final ProgressBar progressBar;

   public final ConstraintLayout overlayLayout;

   public final TextView nameText;

   /**
    * Same object as rootLayout, because bind passes the root for both parameters.
    */
   public final ConstraintLayout barLayout;

   public final LinearLayout chipLayout;

   public final CardView cardView;

   public final TextView badgeText;

   public final PreviewView previewView;

   public final ImageView iconImage;

   public final TextView hintText;

   public final TextView titleText;

   public final TextView dateText;

   /**
    * Stores references as given, without checks. Several adjacent parameters share a type, so
    * argument order must match this list exactly; a swap compiles but binds the wrong views.
    */
   public ItemVideoBinding(ConstraintLayout rootLayout, LinearLayout contentLayout, AppCompatCheckBox selectCheckBox, RelativeLayout mainLayout, TextView captionText, TextView sizeText, Guideline guideline, TextView durationText, TextView footerText, SectionBinding includedPanel, ControlsBinding includedControls, ConstraintLayout controlsLayout, TextView extraText, AppCompatCheckBox muteCheckBox, LinearLayout actionLayout, AppCompatImageView thumbImage, ProgressBar progressBar, ConstraintLayout overlayLayout, TextView nameText, ConstraintLayout barLayout, LinearLayout chipLayout, CardView cardView, TextView badgeText, PreviewView previewView, ImageView iconImage, TextView hintText, TextView titleText, TextView dateText) {
      this.rootLayout = rootLayout;
      this.contentLayout = contentLayout;
      this.selectCheckBox = selectCheckBox;
      this.mainLayout = mainLayout;
      this.captionText = captionText;
      this.sizeText = sizeText;
      this.guideline = guideline;
      this.durationText = durationText;
      this.footerText = footerText;
      this.includedPanel = includedPanel;
      this.includedControls = includedControls;
      this.controlsLayout = controlsLayout;
      this.extraText = extraText;
      this.muteCheckBox = muteCheckBox;
      this.actionLayout = actionLayout;
      this.thumbImage = thumbImage;
      this.progressBar = progressBar;
      this.overlayLayout = overlayLayout;
      this.nameText = nameText;
      this.barLayout = barLayout;
      this.chipLayout = chipLayout;
      this.cardView = cardView;
      this.badgeText = badgeText;
      this.previewView = previewView;
      this.iconImage = iconImage;
      this.hintText = hintText;
      this.titleText = titleText;
      this.dateText = dateText;
   }

   /**
    * Required lookups nest inside one another's null checks, so the first missing required view
    * ends the chain at the throw with id naming it. Example: if sizeText is found but the
    * guideline is not, guideline becomes null, no error occurs, and the chain continues to
    * durationText.
    */
   public static ItemVideoBinding bind(View view) {
      // id holds the view being looked up, so a missing one can be named in the exception
      int id = 2131230868;
      LinearLayout contentLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131230868);
      if (contentLayout != null) {
         id = 2131230891;
         AppCompatCheckBox selectCheckBox = (AppCompatCheckBox)ViewBindings.findChildViewById(view, 2131230891);
         if (selectCheckBox != null) {
            id = 2131230921;
            RelativeLayout mainLayout = (RelativeLayout)ViewBindings.findChildViewById(view, 2131230921);
            if (mainLayout != null) {
               id = 2131230923;
               TextView captionText = (TextView)ViewBindings.findChildViewById(view, 2131230923);
               if (captionText != null) {
                  id = 2131230960;
                  TextView sizeText = (TextView)ViewBindings.findChildViewById(view, 2131230960);
                  if (sizeText != null) {
                     // the guideline and both included layouts are optional and may be null
                     Guideline guideline = (Guideline)ViewBindings.findChildViewById(view, 2131231052);
                     id = 2131231054;
                     TextView durationText = (TextView)ViewBindings.findChildViewById(view, 2131231054);
                     if (durationText != null) {
                        id = 2131231073;
                        TextView footerText = (TextView)ViewBindings.findChildViewById(view, 2131231073);
                        if (footerText != null) {
                           // Fetched as a plain View because the included layout decides its type.
                           // A null result is not an error here, unlike the matching lookup in
                           // ItemCameraBinding.
                           View panelView = ViewBindings.findChildViewById(view, 2131231091);
                           SectionBinding includedPanel;
                           if (panelView != null) {
                              // If SectionBinding.bind throws for a malformed include, that
                              // exception propagates out of this method.
                              includedPanel = SectionBinding.bind(panelView);
                           } else {
                              includedPanel = null;
                           }

                           View controlsView = ViewBindings.findChildViewById(view, 2131231092);
                           ControlsBinding includedControls;
                           if (controlsView != null) {
                              includedControls = ControlsBinding.bind(controlsView);
                           } else {
                              includedControls = null;
                           }

                           // Back to required lookups, so id again tracks the current view.
                           id = 2131231097;
                           ConstraintLayout controlsLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131231097);
                           if (controlsLayout != null) {
                              id = 2131231098;
                              TextView extraText = (TextView)ViewBindings.findChildViewById(view, 2131231098);
                              if (extraText != null) {
                                 id = 2131231133;
                                 AppCompatCheckBox muteCheckBox = (AppCompatCheckBox)ViewBindings.findChildViewById(view, 2131231133);
                                 if (muteCheckBox != null) {
                                    id = 2131231259;
                                    LinearLayout actionLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231259);
                                    if (actionLayout != null) {
                                       id = 2131231297;
                                       AppCompatImageView thumbImage = (AppCompatImageView)ViewBindings.findChildViewById(view, 2131231297);
                                       if (thumbImage != null) {
                                          id = 2131231304;
                                          ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, 2131231304);
                                          if (progressBar != null) {
                                             id = 2131231308;
                                             ConstraintLayout overlayLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131231308);
                                             if (overlayLayout != null) {
                                                id = 2131231310;
                                                TextView nameText = (TextView)ViewBindings.findChildViewById(view, 2131231310);
                                                if (nameText != null) {
                                                   // Cast only after the preceding required lookups
                                                   // succeed; a non-ConstraintLayout root fails here
                                                   // with ClassCastException. The reference is reused
                                                   // for both rootLayout and barLayout.
                                                   ConstraintLayout rootLayout = (ConstraintLayout)view;
                                                   id = 2131231360;
                                                   LinearLayout chipLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231360);
                                                   if (chipLayout != null) {
                                                      id = 2131231362;
                                                      CardView cardView = (CardView)ViewBindings.findChildViewById(view, 2131231362);
                                                      if (cardView != null) {
                                                         id = 2131231363;
                                                         TextView badgeText = (TextView)ViewBindings.findChildViewById(view, 2131231363);
                                                         if (badgeText != null) {
                                                            id = 2131231368;
                                                            PreviewView previewView = (PreviewView)ViewBindings.findChildViewById(view, 2131231368);
                                                            if (previewView != null) {
                                                               id = 2131231487;
                                                               ImageView iconImage = (ImageView)ViewBindings.findChildViewById(view, 2131231487);
                                                               if (iconImage != null) {
                                                                  id = 2131231489;
                                                                  TextView hintText = (TextView)ViewBindings.findChildViewById(view, 2131231489);
                                                                  if (hintText != null) {
                                                                     id = 2131231540;
                                                                     TextView titleText = (TextView)ViewBindings.findChildViewById(view, 2131231540);
                                                                     if (titleText != null) {
                                                                        id = 2131231550;
                                                                        TextView dateText = (TextView)ViewBindings.findChildViewById(view, 2131231550);
                                                                        if (dateText != null) {
                                                                           // rootLayout appears twice, as the root and as
                                                                           // barLayout, while the three optional references may
                                                                           // be null.
                                                                           return new ItemVideoBinding(rootLayout, contentLayout, selectCheckBox, mainLayout, captionText, sizeText, guideline, durationText, footerText, includedPanel, includedControls, controlsLayout, extraText, muteCheckBox, actionLayout, thumbImage, progressBar, overlayLayout, nameText, rootLayout, chipLayout, cardView, badgeText, previewView, iconImage, hintText, titleText, dateText);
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

      // Reached only after a required lookup returned null. getResourceName converts id to the
      // resource's name for the message and throws Resources.NotFoundException if the id does not
      // exist.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates with no parent, so the root gets no container layout params and stays detached.
    */
   public static ItemVideoBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Inflates with attachToRoot false and then calls addView, so the inflater can use parent for
    * layout params while root stays the inflated view rather than parent. parent must be non-null
    * when attachToParent is true.
    */
   public static ItemVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131427363, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      // Runs after any attach, so a bind failure leaves the root already inside parent.
      return bind(root);
   }

   /**
    * Narrows ViewBinding's View return type to ConstraintLayout; returns the same reference on
    * every call.
    */
   @Override
   public ConstraintLayout getRoot() {
      return this.rootLayout;
   }
}
