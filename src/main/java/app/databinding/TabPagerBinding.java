/*
 * Holds typed references to a ConstraintLayout-rooted screen built around a Lottie animation view,
 * a material TabLayout and a ViewPager, surrounded by buttons, labels and a progress area. inflate
 * turns a layout resource into a view tree, optionally attaches it to a parent and passes it to
 * bind. bind finds every child by resource id in a fixed order; all lookups are required, so it
 * either returns a fully populated binding or throws, naming the first missing view. Fields are
 * final and set once, and getRoot returns the top view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot without knowing this
 * class.
 */
public final class TabPagerBinding implements ViewBinding {
   /**
    * Top of the tree, taken in bind by casting the given view; bottomLayout refers to the same
    * object.
    */
   public final ConstraintLayout rootView;

   /**
    * Every view field is non-null when built through bind, because each lookup there is required.
    */
   public final LottieAnimationView animationView;

   public final LinearLayout leftLayout;

   public final LinearLayout rightLayout;

   public final TextView titleText;

   public final ImageButton backButton;

   public final ConstraintLayout topLayout;

   public final ImageButton nextButton;

   /**
    * Same object as rootView, because bind passes the root for both parameters.
    */
   public final ConstraintLayout bottomLayout;

   public final TabLayout tabLayout;

   public final ViewPager viewPager;

   public final LinearLayout listLayout;

   public final TextView emptyText;

   public final LinearLayout progressLayout;

   public final ProgressBar progressBar;

   public final TextView helpText;

   public final TextView infoText;

   public final LinearLayout statusLayout;

   public final TextView moreText;

   public final ImageView chevronImage;

   public final TextView labelText;

   public final LinearLayout actionLayout;

   public final TextView firstText;

   public final TextView secondText;

   public final TextView thirdText;

   /**
    * Only stores references, with no checks. The assignments run in a different order from the
    * parameters, which has no effect because each is an independent store. Argument order at call
    * sites must still match the parameter list, since same-typed parameters could be swapped
    * without a compile error.
    */
   public TabPagerBinding(ConstraintLayout rootView, LottieAnimationView animationView, LinearLayout leftLayout, LinearLayout rightLayout, TextView titleText, ImageButton backButton, ConstraintLayout topLayout, ImageButton nextButton, ConstraintLayout bottomLayout, TabLayout tabLayout, ViewPager viewPager, LinearLayout listLayout, TextView emptyText, LinearLayout progressLayout, ProgressBar progressBar, TextView helpText, TextView infoText, LinearLayout statusLayout, TextView moreText, ImageView chevronImage, TextView labelText, LinearLayout actionLayout, TextView firstText, TextView secondText, TextView thirdText) {
      this.rootView = rootView;
      this.titleText = titleText;
      this.emptyText = emptyText;
      this.actionLayout = actionLayout;
      this.firstText = firstText;
      this.moreText = moreText;
      this.secondText = secondText;
      this.chevronImage = chevronImage;
      this.thirdText = thirdText;
      this.backButton = backButton;
      this.rightLayout = rightLayout;
      this.statusLayout = statusLayout;
      this.animationView = animationView;
      this.listLayout = listLayout;
      this.helpText = helpText;
      this.progressBar = progressBar;
      this.leftLayout = leftLayout;
      this.nextButton = nextButton;
      this.progressLayout = progressLayout;
      this.topLayout = topLayout;
      this.bottomLayout = bottomLayout;
      this.tabLayout = tabLayout;
      this.labelText = labelText;
      this.infoText = infoText;
      this.viewPager = viewPager;
   }

   /**
    * Lookups are nested so that the first null skips the rest and falls to the throw, with id left
    * at that view's resource id. Example: if titleText is found but backButton is not, id holds
    * the back button's id and the exception names that resource. A view found with the wrong class
    * fails at its cast with ClassCastException.
    */
   public static TabPagerBinding bind(View view) {
      // id holds the view being looked up, so a missing one can be named in the exception
      int id = 2131230816;
      // ViewBindings.findChildViewById returns null when no descendant has the id or when view is
      // not a ViewGroup; both cases lead to the throw.
      LottieAnimationView animationView = (LottieAnimationView)ViewBindings.findChildViewById(view, 2131230816);
      if (animationView != null) {
         id = 2131230821;
         LinearLayout leftLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131230821);
         if (leftLayout != null) {
            id = 2131230822;
            LinearLayout rightLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131230822);
            if (rightLayout != null) {
               id = 2131230823;
               TextView titleText = (TextView)ViewBindings.findChildViewById(view, 2131230823);
               if (titleText != null) {
                  id = 2131230917;
                  ImageButton backButton = (ImageButton)ViewBindings.findChildViewById(view, 2131230917);
                  if (backButton != null) {
                     id = 2131231057;
                     ConstraintLayout topLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, 2131231057);
                     if (topLayout != null) {
                        id = 2131231074;
                        ImageButton nextButton = (ImageButton)ViewBindings.findChildViewById(view, 2131231074);
                        if (nextButton != null) {
                           // The root is cast once the lookups before it have succeeded, so a root
                           // of another class fails here with ClassCastException. The same
                           // reference later fills both rootView and bottomLayout.
                           ConstraintLayout rootView = (ConstraintLayout)view;
                           id = 2131231099;
                           TabLayout tabLayout = (TabLayout)ViewBindings.findChildViewById(view, 2131231099);
                           if (tabLayout != null) {
                              id = 2131231100;
                              ViewPager viewPager = (ViewPager)ViewBindings.findChildViewById(view, 2131231100);
                              if (viewPager != null) {
                                 id = 2131231337;
                                 LinearLayout listLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231337);
                                 if (listLayout != null) {
                                    id = 2131231338;
                                    TextView emptyText = (TextView)ViewBindings.findChildViewById(view, 2131231338);
                                    if (emptyText != null) {
                                       id = 2131231339;
                                       LinearLayout progressLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231339);
                                       if (progressLayout != null) {
                                          id = 2131231340;
                                          ProgressBar progressBar = (ProgressBar)ViewBindings.findChildViewById(view, 2131231340);
                                          if (progressBar != null) {
                                             id = 2131231341;
                                             TextView helpText = (TextView)ViewBindings.findChildViewById(view, 2131231341);
                                             if (helpText != null) {
                                                id = 2131231342;
                                                TextView infoText = (TextView)ViewBindings.findChildViewById(view, 2131231342);
                                                if (infoText != null) {
                                                   id = 2131231359;
                                                   LinearLayout statusLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231359);
                                                   if (statusLayout != null) {
                                                      id = 2131231398;
                                                      TextView moreText = (TextView)ViewBindings.findChildViewById(view, 2131231398);
                                                      if (moreText != null) {
                                                         id = 2131231487;
                                                         ImageView chevronImage = (ImageView)ViewBindings.findChildViewById(view, 2131231487);
                                                         if (chevronImage != null) {
                                                            id = 2131231540;
                                                            TextView labelText = (TextView)ViewBindings.findChildViewById(view, 2131231540);
                                                            if (labelText != null) {
                                                               id = 2131231547;
                                                               LinearLayout actionLayout = (LinearLayout)ViewBindings.findChildViewById(view, 2131231547);
                                                               if (actionLayout != null) {
                                                                  id = 2131231566;
                                                                  TextView firstText = (TextView)ViewBindings.findChildViewById(view, 2131231566);
                                                                  if (firstText != null) {
                                                                     id = 2131231567;
                                                                     TextView secondText = (TextView)ViewBindings.findChildViewById(view, 2131231567);
                                                                     if (secondText != null) {
                                                                        id = 2131231572;
                                                                        TextView thirdText = (TextView)ViewBindings.findChildViewById(view, 2131231572);
                                                                        if (thirdText != null) {
                                                                           // rootView is passed twice: as the root and as
                                                                           // bottomLayout.
                                                                           return new TabPagerBinding(rootView, animationView, leftLayout, rightLayout, titleText, backButton, topLayout, nextButton, rootView, tabLayout, viewPager, listLayout, emptyText, progressLayout, progressBar, helpText, infoText, statusLayout, moreText, chevronImage, labelText, actionLayout, firstText, secondText, thirdText);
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

      // Reached only after some lookup returned null. getResourceName maps id to the resource name
      // for the message and throws Resources.NotFoundException if the id is unknown.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   /**
    * Inflates detached and with no parent, so the root carries no container layout params.
    */
   public static TabPagerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   /**
    * Inflates with attachToRoot false so root stays the inflated view, while parent still supplies
    * layout params; addView then attaches it when requested. parent must be non-null when
    * attachToParent is true.
    */
   public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(2131427362, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      // Runs after any attach, so a failed bind leaves the root already added to parent.
      return bind(root);
   }

   /**
    * Narrows ViewBinding's View return type to ConstraintLayout; returns the same reference each
    * call.
    */
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
