/*
 * Gives typed, named access to the views of the fragment_my_tickets layout, so callers use fields
 * instead of looking views up by id. Both inflate overloads build the view tree from that layout
 * and pass its root to bind. bind looks up each of the thirteen required child views in a fixed
 * order. It returns a binding holding them beside the ConstraintLayout root, or throws naming the
 * first view it could not find. Every field is final and set once in the private constructor, so a
 * binding that exists always has all of its views.
 */
package com.norsalor.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norsalor.wallet.R;

public final class FragmentMyTicketsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it already typed as ConstraintLayout
   * so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout LazyTicketsLayout;

  @NonNull
  public final TextView Tickets;

  @NonNull
  public final LinearLayout TicketsLayout;

  @NonNull
  public final MaterialButton addFanCardsButton;

  @NonNull
  public final FloatingActionButton addTicket;

  @NonNull
  public final MaterialButton btBuyNow;

  @NonNull
  public final TextView buyTickets;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout llNotickets;

  @NonNull
  public final TextView noTickets;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TableLayout tlMyTickets;

  @NonNull
  public final TextView tvBelowTable;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed its
   * null check there.
   */
  private FragmentMyTicketsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout LazyTicketsLayout, @NonNull TextView Tickets,
      @NonNull LinearLayout TicketsLayout, @NonNull MaterialButton addFanCardsButton,
      @NonNull FloatingActionButton addTicket, @NonNull MaterialButton btBuyNow,
      @NonNull TextView buyTickets, @NonNull FrameLayout fragmentContainer,
      @NonNull LinearLayout llNotickets, @NonNull TextView noTickets,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TableLayout tlMyTickets,
      @NonNull TextView tvBelowTable) {
    this.rootView = rootView;
    this.LazyTicketsLayout = LazyTicketsLayout;
    this.Tickets = Tickets;
    this.TicketsLayout = TicketsLayout;
    this.addFanCardsButton = addFanCardsButton;
    this.addTicket = addTicket;
    this.btBuyNow = btBuyNow;
    this.buyTickets = buyTickets;
    this.fragmentContainer = fragmentContainer;
    this.llNotickets = llNotickets;
    this.noTickets = noTickets;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tlMyTickets = tlMyTickets;
    this.tvBelowTable = tvBelowTable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyTicketsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes get no parent LayoutParams, and the caller
    // decides where getRoot() is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyTicketsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, and bind receives the view it expects; parent, if given, only supplies LayoutParams,
    // and attaching is done by the addView below.
    View root = inflater.inflate(R.layout.fragment_my_tickets, parent, false);
    // Precondition: attachToParent true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyTicketsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each step assigns id before its lookup, so a break leaves id naming the view that failed.
    // Because the order is fixed, the first absent view in this order is the one reported: if both
    // no_tickets and tv_below_table are missing, the message names no_tickets.
    missingId: {
      id = R.id.LazyTicketsLayout;
      // A null result means no view with this id exists below rootView. A view with the right id
      // but another class is not caught here; it fails with ClassCastException at this assignment.
      LinearLayout LazyTicketsLayout = ViewBindings.findChildViewById(rootView, id);
      if (LazyTicketsLayout == null) {
        break missingId;
      }

      id = R.id.Tickets;
      TextView Tickets = ViewBindings.findChildViewById(rootView, id);
      if (Tickets == null) {
        break missingId;
      }

      id = R.id.TicketsLayout;
      LinearLayout TicketsLayout = ViewBindings.findChildViewById(rootView, id);
      if (TicketsLayout == null) {
        break missingId;
      }

      id = R.id.add_fan_cards_button;
      MaterialButton addFanCardsButton = ViewBindings.findChildViewById(rootView, id);
      if (addFanCardsButton == null) {
        break missingId;
      }

      id = R.id.add_ticket;
      FloatingActionButton addTicket = ViewBindings.findChildViewById(rootView, id);
      if (addTicket == null) {
        break missingId;
      }

      id = R.id.bt_buy_now;
      MaterialButton btBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (btBuyNow == null) {
        break missingId;
      }

      id = R.id.buy_tickets;
      TextView buyTickets = ViewBindings.findChildViewById(rootView, id);
      if (buyTickets == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.ll_notickets;
      LinearLayout llNotickets = ViewBindings.findChildViewById(rootView, id);
      if (llNotickets == null) {
        break missingId;
      }

      id = R.id.no_tickets;
      TextView noTickets = ViewBindings.findChildViewById(rootView, id);
      if (noTickets == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tl_my_tickets;
      TableLayout tlMyTickets = ViewBindings.findChildViewById(rootView, id);
      if (tlMyTickets == null) {
        break missingId;
      }

      id = R.id.tv_below_table;
      TextView tvBelowTable = ViewBindings.findChildViewById(rootView, id);
      if (tvBelowTable == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a layout whose root is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view error.
      return new FragmentMyTicketsBinding((ConstraintLayout) rootView, LazyTicketsLayout, Tickets,
          TicketsLayout, addFanCardsButton, addTicket, btBuyNow, buyTickets, fragmentContainer,
          llNotickets, noTickets, swipeRefreshLayout, tlMyTickets, tvBelowTable);
    }
    // Reached only through a break. The numeric id is turned into its full resource name so the
    // message is readable, e.g. a name ending in :id/tl_my_tickets.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, so no instance ever holds a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
