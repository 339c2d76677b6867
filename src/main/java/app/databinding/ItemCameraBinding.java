/*
 * Holds typed references to every view in one inflated layout tree rooted at a ConstraintLayout,
 * including a CameraX PreviewView and two nested bindings for included sub-layouts. Control flows
 * from inflate, which builds the tree from a layout resource and may add it to a parent, into
 * bind. bind looks up each child by resource id in a fixed order and either builds the binding or
 * throws, naming the first view it could not find. The final fields are set once in the
 * constructor, so a binding always describes the tree it was built from, and getRoot hands that
 * tree's top view back to callers.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so code that handles bindings generically can reach the root through
 * getRoot without knowing this class.
 */
public final class ItemCameraBinding implements ViewBinding {
   /**
    * Top of the tree; bind gets it by casting the view it was given, and the same object is also
    * stored in mainLayout.
    */
   public final ConstraintLayout rootView;

   /**
    * Every view field is non-null when the binding comes from bind, because each lookup in bind is
    * required and a missing view aborts with an exception.
    */
   public final LinearLayout contentLayout;

   public final AppCompatCheckBox selectCheckBox;

   public final PreviewView previewView;

   public final ImageButton closeButton;

   public final RelativeLayout topLayout;

   public final RelativeLayout bottomLayout;

   public final TextView counterText;

   public final NestedScrollView scrollView;

   public final TextView durationText;

   public final TextView titleText;

   public final TextView subtitleText;

   public final LinearLayout footerLayout;

   public final TextView infoText;

   /**
    * Nested binding for an included sub-layout, built by SectionBinding.bind from that layout's
    * root view; never null here, since bind throws when the included view is absent.
    */
   public final SectionBinding includedPanel;

   /**
    * Nested binding for the second included sub-layout, built by ControlsBinding.bind; required in
    * the same way as includedPanel.
    */
   public final ControlsBinding includedControls;

   public final LinearLayout infoLayout;

   public final CardView cardView;

   public final AppCompatImageView thumbImage;

   public final ProgressBar progressBar;

   public final LinearLayout extraLayout;

   public final TextView sizeText;

   public final LinearLayout badgeLayout;

   /**
    * Same object as rootView, because bind passes the root for both parameters; a change made
    * through either field is visible through the other.
    */
   public final ConstraintLayout mainLayout;

   public final ImageView previewImage;

   public final LinearLayout actionLayout;

   public final ImageView iconImage;

   public final TextView labelText;

   public final TextView nameText;

   public final TextView dateText;

   /**
    * Stores the references exactly as given, with no null or type checks; only bind enforces that
    * the required views exist. Many parameters share a type, so swapping two arguments of the same
    * type would still compile and silently bind the wrong views.
    */
   public ItemCameraBinding(ConstraintLayout rootView, LinearLayout contentLayout, AppCompatCheckBox selectCheckBox, PreviewView previewView, ImageButton closeButton, RelativeLayout topLayout, RelativeLayout bottomLayout, TextView counterText, NestedScrollView scrollView, TextView durationText, TextView titleText, TextView subtitleText, LinearLayout footerLayout, TextView infoText, SectionBinding includedPanel, ControlsBinding includedControls, LinearLayout infoLayout, CardView cardView, AppCompatImageView thumbImage, ProgressBar progressBar, LinearLayout extraLayout, TextView sizeText, LinearLayout badgeLayout, ConstraintLayout mainLayout, ImageView previewImage, LinearLayout actionLayout, ImageView iconImage, TextView labelText, TextView nameText, TextView dateText) {
      this.rootView = rootView;
      this.contentLayout = contentLayout;
      this.selectCheckBox = selectCheckBox;
      this.previewView = previewView;
      this.closeButton = closeButton;
      this.topLayout = topLayout;
      this.bottomLayout = bottomLayout;
      this.counterText = counterText;
      this.scrollView = scrollView;
      this.durationText = durationText;
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.footerLayout = footerLayout;
      this.infoText = infoText;
      this.includedPanel = includedPanel;
      this.includedControls = includedControls;
      this.infoLayout = infoLayout;
      this.cardView = cardView;
      this.thumbImage = thumbImage;
      this.progressBar = progressBar;
      this.extraLayout = extraLayout;
      this.sizeText = sizeText;
      this.badgeLayout = badgeLayout;
      this.mainLayout = mainLayout;
      this.previewImage = previewImage;
      this.actionLayout = actionLayout;
      this.iconImage = iconImage;
      this.labelText = labelText;
      this.nameText = nameText;
      this.dateText = dateText;
   }

   /**
    * Each lookup is nested inside the null check of the one before it, so the first missing view
    * skips every later branch. Example: if contentLayout and selectCheckBox are found but
    * previewView is not, id is left at the preview's id, control falls out of all the ifs to the
    * throw below, and the message names that resource. A view that exists with the right id but
    * the wrong class fails at its cast with ClassCastException instead.
    */
   public static ItemCameraBinding bind(View view) {
      // id holds the view being looked up, so a missing one can be named in the exception
      int id = 2131230868;
      // ViewBindings.findChildViewById returns null both when no descendant carries the id and
      // when view is not a ViewGroup, so either case ends at the throw.
      LinearLayout contentLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131230868);
      if (contentLayout != null) {
         id = 2131230891;
         AppCompatCheckBox selectCheckBox = (AppCompatCheckBox)ViewBindings.findChildViewById(view, 2131230891);
         if (selectCheckBox != null) {
            id = 2131230892;
            PreviewView previewView = (PreviewView)ViewBindings.findChildViewById(view, 2131230892);
            if (previewView != null) {
               id = 2131230917;
               ImageButton closeButton = (ImageButton)ViewBindings.findChildViewById(view, 2131230917);
               if (closeButton != null) {
                  id = 2131230921;
                  RelativeLayout topLayout = (RelativeLayout)ViewBindings.findChildViewById(view, 2131230921);
                  if (topLayout != null) {
                     id = 2131230922;
                     RelativeLayout bottomLayout = (RelativeLayout)ViewBindings.findChildViewById(view, 2131230922);
                     if (bottomLayout != null) {
                        id = 2131230923;
                        TextView counterText = (TextView)ViewBindings.findChildViewById(view, 2131230923);
                        if (counterText != null) {
                           id = 2131230932;
                           NestedScrollView scrollView = (NestedScrollView)ViewBindings.findChildViewById(view, 2131230932);
                           if (scrollView != null) {
                              id = 2131230960;
                              TextView durationText = (TextView)ViewBindings.findChildViewById(view, 2131230960);
                              if (durationText != null) {
                                 id = 2131231054;
                                 TextView titleText = (TextView)ViewBindings.findChildViewById(view, 2131231054);
                                 if (titleText != null) {
                                    id = 2131231073;
                                    TextView subtitleText = (TextView)ViewBindings.findChildViewById(view, 2131231073);
                                    if (subtitleText != null) {
                                       id = 2131231097;
                                       LinearLayout footerLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231097);
                                       if (footerLayout != null) {
                                          id = 2131231098;
                                          TextView infoText = (TextView)ViewBindings.findChildViewById(view, 2131231098);
                                          if (infoText != null) {
                                             id = 2131231123;
                                             // Fetched as a plain View because its concrete type
                                             // is set by the included layout; the nested binding
                                             // does its own lookups inside it.
                                             View panelView = ViewBindings.findChildViewById(view, 2131231123);
                                             if (panelView != null) {
                                                // Built before id moves on to the next lookup; if
                                                // SectionBinding.bind throws, its exception
                                                // propagates instead of the one at the end of this
                                                // method.
                                                SectionBinding includedPanel = SectionBinding.bind(panelView);
                                                id = 2131231124;
                                                View controlsView = ViewBindings.findChildViewById(view, 2131231124);
                                                if (controlsView != null) {
                                                   ControlsBinding includedControls = ControlsBinding.bind(controlsView);
                                                   id = 2131231259;
                                                   LinearLayout infoLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231259);
                                                   if (infoLayout != null) {
                                                      id = 2131231281;
                                                      CardView cardView = (CardView)ViewBindings.findChildViewById(view, 2131231281);
                                                      if (cardView != null) {
                                                         id = 2131231297;
                                                         AppCompatImageView thumbImage = (AppCompatImageView)ViewBindings.findChildViewById(view, 2131231297);
                                                         if (thumbImage != null) {
                                                            id = 2131231304;
                                                            ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, 2131231304);
                                                            if (progressBar != null) {
                                                               id = 2131231308;
                                                               LinearLayout extraLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231308);
                                                               if (extraLayout != null) {
                                                                  id = 2131231310;
                                                                  TextView sizeText = (TextView)ViewBindings.findChildViewById(view, 2131231310);
                                                                  if (sizeText != null) {
                                                                     id = 2131231332;
                                                                     LinearLayout badgeLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231332);
                                                                     if (badgeLayout != null) {
                                                                        // The root is cast only after all earlier lookups
                                                                        // succeed, so a root that is not a ConstraintLayout
                                                                        // fails here with ClassCastException. The same
                                                                        // reference later fills both rootView and
                                                                        // mainLayout.
                                                                        ConstraintLayout rootView = (ConstraintLayout)view;
                                                                        id = 2131231361;
                                                                        ImageView previewImage = (ImageView)ViewBindings.findChildViewById(view, 2131231361);
                                                                        if (previewImage != null) {
                                                                           id = 2131231362;
                                                                           LinearLayout actionLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231362);
                                                                           if (actionLayout != null) {
                                                                              id = 2131231487;
                                                                              ImageView iconImage = (ImageView)ViewBindings.findChildViewById(view, 2131231487);
                                                                              if (iconImage != null) {
                                                                                 id = 2131231489;
                                                                                 TextView labelText = (TextView)ViewBindings.findChildViewById(view, 2131231489);
                                                                                 if (labelText != null) {
                                                                                    id = 2131231540;
                                                                                    TextView nameText = (TextView)ViewBindings.findChildViewById(view, 2131231540);
                                                                                    if (nameText != null) {
                                                                                       id = 2131231550;
                                                                                       TextView dateText = (TextView)ViewBindings.findChildViewById(view, 2131231550);
                                                                                       if (dateText != null) {
                                                                                          // rootView is passed twice, once as the root and
                                                                                          // once as mainLayout.
                                                                                          return new ItemCameraBinding(rootView, contentLayout, selectCheckBox, previewView, closeButton, topLayout, bottomLayout, counterText, scrollView, durationText, titleText, subtitleText, footerLayout, infoText, includedPanel, includedControls, infoLayout, cardView, thumbImage, progressBar, extraLayout, sizeText, badgeLayout, rootView, previewImage, actionLayout, iconImage, labelText, nameText, dateText);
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
                  }
               }
            }
         }
      }

      // Reached only when some lookup returned null, with id holding that lookup's resource id.
      // getResourceName turns the id into the resource's name and throws
      // Resources.NotFoundException if no such resource exists.
      String resourceName = view.getResources().getResourceName(id);
      // Signals a layout that lacks a required view at bind time, with the view named, instead of
      // a null dereference later in the caller.
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates with no parent, so the root gets no layout params from a container and is not
    * attached anywhere.
    */
   public static ItemCameraBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Inflates with attachToRoot false even when attachToParent is true. Passing parent still lets
    * the inflater build layout params suited to it, and addView then attaches the root explicitly.
    * This keeps root as the inflated view itself, because inflate returns parent rather than the
    * new view when it attaches.
    */
   public static ItemCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131427361, parent, false);
      if (attachToParent) {
         // parent must be non-null on this path, since addView is called on it.
         parent.addView(root);
      }

      // When attachToParent is true, the root is already inside parent by the time bind runs, so a
      // bind failure leaves it attached.
      return bind(root);
   }

   /**
    * Narrows ViewBinding's View return type to ConstraintLayout and returns the same object on
    * every call.
    */
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
