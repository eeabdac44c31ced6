/*
 * Holds typed references to the views of the fragment_home layout, whose root is a RelativeLayout.
 * Through them callers reach the swipe-refresh container, the menu and log-out buttons, the match
 * and team views, the no-upcoming-events group and the Top/Bottom text pairs for days, hours,
 * minutes and seconds, without doing their own id lookups. inflate builds the tree and passes it
 * to bind, and bind may also be called directly on an existing tree. bind checks thirty-one ids in
 * a fixed order and stops at the first absent one with a NullPointerException that names it; it
 * constructs the object only when every id is found.
 */
package com.norsalor.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norsalor.wallet.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Top-level RelativeLayout. It is not one of the looked-up ids, because bind receives it
   * directly and only casts it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Keeps the capitalised form of its id, R.id.NextGameLayout, while fields for snake_case ids
   * such as bt_buy_now are camel-cased. Renaming the id in the layout changes this field's name as
   * well.
   */
  @NonNull
  public final LinearLayout NextGameLayout;

  @NonNull
  public final MaterialButton btBuyNow;

  @NonNull
  public final LinearLayout countdownLayout;

  @NonNull
  public final FrameLayout homeContentContainer;

  @NonNull
  public final MaterialButton infoMenu;

  @NonNull
  public final ImageView ivNoUpcomingEvents;

  @NonNull
  public final LinearLayout layoutNoUpcoming;

  @NonNull
  public final MaterialButton logOutButton;

  @NonNull
  public final TextView matchDateTime;

  @NonNull
  public final LinearLayout matchDateTimeLayout;

  @NonNull
  public final LinearLayout matchType;

  @NonNull
  public final ImageView matchTypeIcon;

  @NonNull
  public final LinearLayout nextGame;

  @NonNull
  public final TextView nextGameLabel;

  @NonNull
  public final TextView noUpcomingEvents;

  @NonNull
  public final MaterialButton notificationsMenu;

  /**
   * Typed with the AndroidX swiperefreshlayout class, so this binding cannot load unless that
   * library is on the classpath.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ImageView team1Logo;

  @NonNull
  public final ImageView team2Logo;

  @NonNull
  public final LinearLayout teamsLayout;

  /**
   * Days, hours, minutes and seconds each have a Top and a Bottom text view, and bind looks up the
   * Bottom view of each unit before its Top view.
   */
  @NonNull
  public final TextView tvDaysBottom;

  @NonNull
  public final TextView tvDaysTop;

  @NonNull
  public final TextView tvHoursBottom;

  @NonNull
  public final TextView tvHoursTop;

  @NonNull
  public final TextView tvMinutesBottom;

  @NonNull
  public final TextView tvMinutesTop;

  @NonNull
  public final LinearLayout tvProfileLayer;

  @NonNull
  public final TextView tvProfileTitle;

  @NonNull
  public final TextView tvSecondsBottom;

  @NonNull
  public final TextView tvSecondsTop;

  @NonNull
  public final TextView vsText;

  /**
   * Takes the root plus all thirty-one views in the same order bind finds them. It is private so
   * that no instance can exist with a null view.
   */
  private FragmentHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout NextGameLayout, @NonNull MaterialButton btBuyNow,
      @NonNull LinearLayout countdownLayout, @NonNull FrameLayout homeContentContainer,
      @NonNull MaterialButton infoMenu, @NonNull ImageView ivNoUpcomingEvents,
      @NonNull LinearLayout layoutNoUpcoming, @NonNull MaterialButton logOutButton,
      @NonNull TextView matchDateTime, @NonNull LinearLayout matchDateTimeLayout,
      @NonNull LinearLayout matchType, @NonNull ImageView matchTypeIcon,
      @NonNull LinearLayout nextGame, @NonNull TextView nextGameLabel,
      @NonNull TextView noUpcomingEvents, @NonNull MaterialButton notificationsMenu,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull ImageView team1Logo,
      @NonNull ImageView team2Logo, @NonNull LinearLayout teamsLayout,
      @NonNull TextView tvDaysBottom, @NonNull TextView tvDaysTop, @NonNull TextView tvHoursBottom,
      @NonNull TextView tvHoursTop, @NonNull TextView tvMinutesBottom, @NonNull TextView tvMinutesTop,
      @NonNull LinearLayout tvProfileLayer, @NonNull TextView tvProfileTitle,
      @NonNull TextView tvSecondsBottom, @NonNull TextView tvSecondsTop, @NonNull TextView vsText) {
    this.rootView = rootView;
    this.NextGameLayout = NextGameLayout;
    this.btBuyNow = btBuyNow;
    this.countdownLayout = countdownLayout;
    this.homeContentContainer = homeContentContainer;
    this.infoMenu = infoMenu;
    this.ivNoUpcomingEvents = ivNoUpcomingEvents;
    this.layoutNoUpcoming = layoutNoUpcoming;
    this.logOutButton = logOutButton;
    this.matchDateTime = matchDateTime;
    this.matchDateTimeLayout = matchDateTimeLayout;
    this.matchType = matchType;
    this.matchTypeIcon = matchTypeIcon;
    this.nextGame = nextGame;
    this.nextGameLabel = nextGameLabel;
    this.noUpcomingEvents = noUpcomingEvents;
    this.notificationsMenu = notificationsMenu;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.team1Logo = team1Logo;
    this.team2Logo = team2Logo;
    this.teamsLayout = teamsLayout;
    this.tvDaysBottom = tvDaysBottom;
    this.tvDaysTop = tvDaysTop;
    this.tvHoursBottom = tvHoursBottom;
    this.tvHoursTop = tvHoursTop;
    this.tvMinutesBottom = tvMinutesBottom;
    this.tvMinutesTop = tvMinutesTop;
    this.tvProfileLayer = tvProfileLayer;
    this.tvProfileTitle = tvProfileTitle;
    this.tvSecondsBottom = tvSecondsBottom;
    this.tvSecondsTop = tvSecondsTop;
    this.vsText = vsText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller must add the returned
    // root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so the root is added to the parent at most once, and
    // only by the branch below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // attachToParent true with a null parent fails at addView with a NullPointerException, so
    // attaching needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so on a break it still holds the id that was not found, and the
    // message after the block uses it.
    int id;
    missingId: {
      // Lookups run in the order listed; if several views are missing, the error names only the
      // first one in this order.
      id = R.id.NextGameLayout;
      LinearLayout NextGameLayout = ViewBindings.findChildViewById(rootView, id);
      if (NextGameLayout == null) {
        break missingId;
      }

      id = R.id.bt_buy_now;
      // A view with this id that is a plain Button rather than a MaterialButton would throw
      // ClassCastException at this assignment instead of taking the break.
      MaterialButton btBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (btBuyNow == null) {
        break missingId;
      }

      id = R.id.countdownLayout;
      LinearLayout countdownLayout = ViewBindings.findChildViewById(rootView, id);
      if (countdownLayout == null) {
        break missingId;
      }

      id = R.id.home_content_container;
      FrameLayout homeContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeContentContainer == null) {
        break missingId;
      }

      id = R.id.info_menu;
      MaterialButton infoMenu = ViewBindings.findChildViewById(rootView, id);
      if (infoMenu == null) {
        break missingId;
      }

      id = R.id.iv_no_upcoming_events;
      ImageView ivNoUpcomingEvents = ViewBindings.findChildViewById(rootView, id);
      if (ivNoUpcomingEvents == null) {
        break missingId;
      }

      id = R.id.layout_no_upcoming;
      LinearLayout layoutNoUpcoming = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoUpcoming == null) {
        break missingId;
      }

      id = R.id.log_out_button;
      MaterialButton logOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logOutButton == null) {
        break missingId;
      }

      id = R.id.matchDateTime;
      TextView matchDateTime = ViewBindings.findChildViewById(rootView, id);
      if (matchDateTime == null) {
        break missingId;
      }

      id = R.id.matchDateTimeLayout;
      LinearLayout matchDateTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (matchDateTimeLayout == null) {
        break missingId;
      }

      id = R.id.matchType;
      LinearLayout matchType = ViewBindings.findChildViewById(rootView, id);
      if (matchType == null) {
        break missingId;
      }

      id = R.id.matchTypeIcon;
      ImageView matchTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (matchTypeIcon == null) {
        break missingId;
      }

      id = R.id.nextGame;
      LinearLayout nextGame = ViewBindings.findChildViewById(rootView, id);
      if (nextGame == null) {
        break missingId;
      }

      id = R.id.nextGameLabel;
      TextView nextGameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextGameLabel == null) {
        break missingId;
      }

      id = R.id.no_upcoming_events;
      TextView noUpcomingEvents = ViewBindings.findChildViewById(rootView, id);
      if (noUpcomingEvents == null) {
        break missingId;
      }

      id = R.id.notifications_menu;
      MaterialButton notificationsMenu = ViewBindings.findChildViewById(rootView, id);
      if (notificationsMenu == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      // findChildViewById searches below the given root, so the views found here need not be its
      // direct children and may sit inside containers such as swipeRefreshLayout.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.team1Logo;
      ImageView team1Logo = ViewBindings.findChildViewById(rootView, id);
      if (team1Logo == null) {
        break missingId;
      }

      id = R.id.team2Logo;
      ImageView team2Logo = ViewBindings.findChildViewById(rootView, id);
      if (team2Logo == null) {
        break missingId;
      }

      id = R.id.teamsLayout;
      LinearLayout teamsLayout = ViewBindings.findChildViewById(rootView, id);
      if (teamsLayout == null) {
        break missingId;
      }

      id = R.id.tvDaysBottom;
      TextView tvDaysBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysBottom == null) {
        break missingId;
      }

      id = R.id.tvDaysTop;
      TextView tvDaysTop = ViewBindings.findChildViewById(rootView, id);
      if (tvDaysTop == null) {
        break missingId;
      }

      id = R.id.tvHoursBottom;
      TextView tvHoursBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursBottom == null) {
        break missingId;
      }

      id = R.id.tvHoursTop;
      TextView tvHoursTop = ViewBindings.findChildViewById(rootView, id);
      if (tvHoursTop == null) {
        break missingId;
      }

      id = R.id.tvMinutesBottom;
      TextView tvMinutesBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesBottom == null) {
        break missingId;
      }

      id = R.id.tvMinutesTop;
      TextView tvMinutesTop = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutesTop == null) {
        break missingId;
      }

      id = R.id.tvProfileLayer;
      LinearLayout tvProfileLayer = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileLayer == null) {
        break missingId;
      }

      id = R.id.tvProfileTitle;
      TextView tvProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileTitle == null) {
        break missingId;
      }

      id = R.id.tvSecondsBottom;
      TextView tvSecondsBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondsBottom == null) {
        break missingId;
      }

      id = R.id.tvSecondsTop;
      TextView tvSecondsTop = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondsTop == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all thirty-one views were found.
      id = R.id.vsText;
      TextView vsText = ViewBindings.findChildViewById(rootView, id);
      if (vsText == null) {
        break missingId;
      }

      // The cast assumes the root is a RelativeLayout; a view of another type passed to bind
      // throws ClassCastException here, after all lookups have passed.
      return new FragmentHomeBinding((RelativeLayout) rootView, NextGameLayout, btBuyNow,
          countdownLayout, homeContentContainer, infoMenu, ivNoUpcomingEvents, layoutNoUpcoming,
          logOutButton, matchDateTime, matchDateTimeLayout, matchType, matchTypeIcon, nextGame,
          nextGameLabel, noUpcomingEvents, notificationsMenu, swipeRefreshLayout, team1Logo,
          team2Logo, teamsLayout, tvDaysBottom, tvDaysTop, tvHoursBottom, tvHoursTop,
          tvMinutesBottom, tvMinutesTop, tvProfileLayer, tvProfileTitle, tvSecondsBottom,
          tvSecondsTop, vsText);
    }
    // If both team1Logo and vsText are absent, the block breaks at team1Logo with id still equal
    // to R.id.team1Logo, and the message ends with a name of the form package:id/team1Logo.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull contract on bind, so callers
    // never need a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
