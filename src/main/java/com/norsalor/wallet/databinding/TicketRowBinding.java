/*
 * Binds one ticket_row layout, whose root is a TableRow, to typed fields for its logos, team logo
 * holders, ticket view, trash icon and text fields. inflate creates the row and passes its root to
 * bind. bind looks up sixteen child views in a fixed order and takes trRow from the root itself.
 * It either returns a binding with all seventeen references set or throws naming the first absent
 * view. The fields are final and set only in the private constructor, so a binding always has
 * every view.
 */
package com.norsalor.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norsalor.wallet.R;
import com.norsalor.wallet.ticket.TicketView;

public final class TicketRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final LinearLayout anchoredViewId;

  @NonNull
  public final ImageView ivEventLogo;

  @NonNull
  public final ImageView ivTeamLogo1;

  @NonNull
  public final ImageView ivTeamLogo2;

  @NonNull
  public final LinearLayout llIvTeamLogo1;

  @NonNull
  public final LinearLayout llIvTeamLogo2;

  @NonNull
  public final LinearLayout llTvVs;

  @NonNull
  public final TicketView ticketView;

  /**
   * Refers to the same TableRow object that getRoot() returns, not to a separate child.
   */
  @NonNull
  public final TableRow trRow;

  @NonNull
  public final ImageView trashcan;

  @NonNull
  public final TextView tvCsoValue;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvGate;

  @NonNull
  public final TextView tvSeat1;

  @NonNull
  public final TextView tvSeat2;

  @NonNull
  public final TextView tvTicketType;

  @NonNull
  public final TextView tvTime;

  /**
   * Private, so bind is the only creator; trRow and rootView arrive as the same object.
   */
  private TicketRowBinding(@NonNull TableRow rootView, @NonNull LinearLayout anchoredViewId,
      @NonNull ImageView ivEventLogo, @NonNull ImageView ivTeamLogo1,
      @NonNull ImageView ivTeamLogo2, @NonNull LinearLayout llIvTeamLogo1,
      @NonNull LinearLayout llIvTeamLogo2, @NonNull LinearLayout llTvVs,
      @NonNull TicketView ticketView, @NonNull TableRow trRow, @NonNull ImageView trashcan,
      @NonNull TextView tvCsoValue, @NonNull TextView tvDate, @NonNull TextView tvGate,
      @NonNull TextView tvSeat1, @NonNull TextView tvSeat2, @NonNull TextView tvTicketType,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.anchoredViewId = anchoredViewId;
    this.ivEventLogo = ivEventLogo;
    this.ivTeamLogo1 = ivTeamLogo1;
    this.ivTeamLogo2 = ivTeamLogo2;
    this.llIvTeamLogo1 = llIvTeamLogo1;
    this.llIvTeamLogo2 = llIvTeamLogo2;
    this.llTvVs = llTvVs;
    this.ticketView = ticketView;
    this.trRow = trRow;
    this.trashcan = trashcan;
    this.tvCsoValue = tvCsoValue;
    this.tvDate = tvDate;
    this.tvGate = tvGate;
    this.tvSeat1 = tvSeat1;
    this.tvSeat2 = tvSeat2;
    this.tvTicketType = tvTicketType;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the TableRow itself; a parent, if given, only
    // supplies LayoutParams until addView below attaches the row, and attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ticket_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // id is set before each lookup, so after a break it names the first missing view in this
    // order; e.g. if tv_gate and tv_time are both missing, tv_gate is reported.
    missingId: {
      id = R.id.anchoredViewId;
      LinearLayout anchoredViewId = ViewBindings.findChildViewById(rootView, id);
      if (anchoredViewId == null) {
        break missingId;
      }

      id = R.id.iv_event_logo;
      ImageView ivEventLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivEventLogo == null) {
        break missingId;
      }

      id = R.id.iv_team_logo_1;
      ImageView ivTeamLogo1 = ViewBindings.findChildViewById(rootView, id);
      if (ivTeamLogo1 == null) {
        break missingId;
      }

      id = R.id.iv_team_logo_2;
      ImageView ivTeamLogo2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTeamLogo2 == null) {
        break missingId;
      }

      id = R.id.ll_iv_team_logo_1;
      LinearLayout llIvTeamLogo1 = ViewBindings.findChildViewById(rootView, id);
      if (llIvTeamLogo1 == null) {
        break missingId;
      }

      id = R.id.ll_iv_team_logo_2;
      LinearLayout llIvTeamLogo2 = ViewBindings.findChildViewById(rootView, id);
      if (llIvTeamLogo2 == null) {
        break missingId;
      }

      id = R.id.ll_tv_vs;
      LinearLayout llTvVs = ViewBindings.findChildViewById(rootView, id);
      if (llTvVs == null) {
        break missingId;
      }

      id = R.id.ticketView;
      // TicketView is the app's own view class; a view with this id of any other class fails with
      // ClassCastException here, not through the missing-view path.
      TicketView ticketView = ViewBindings.findChildViewById(rootView, id);
      if (ticketView == null) {
        break missingId;
      }

      // The row is the layout's root, and findChildViewById searches only below the root, so it is
      // taken by cast instead of by lookup. The cast runs before the remaining lookups, so a root
      // that is not a TableRow throws ClassCastException even if later views are also missing.
      TableRow trRow = (TableRow) rootView;

      id = R.id.trashcan;
      ImageView trashcan = ViewBindings.findChildViewById(rootView, id);
      if (trashcan == null) {
        break missingId;
      }

      id = R.id.tv_cso_value;
      TextView tvCsoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCsoValue == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_gate;
      TextView tvGate = ViewBindings.findChildViewById(rootView, id);
      if (tvGate == null) {
        break missingId;
      }

      id = R.id.tv_seat1;
      TextView tvSeat1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSeat1 == null) {
        break missingId;
      }

      id = R.id.tv_seat2;
      TextView tvSeat2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSeat2 == null) {
        break missingId;
      }

      id = R.id.tv_ticket_type;
      TextView tvTicketType = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketType == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The second cast of rootView yields the same object as trRow, so the root field and trRow
      // always match.
      return new TicketRowBinding((TableRow) rootView, anchoredViewId, ivEventLogo, ivTeamLogo1,
          ivTeamLogo2, llIvTeamLogo1, llIvTeamLogo2, llTvVs, ticketView, trRow, trashcan,
          tvCsoValue, tvDate, tvGate, tvSeat1, tvSeat2, tvTicketType, tvTime);
    }
    // Reached only through a break; the id becomes its resource name for the message, e.g. one
    // ending in :id/tv_seat2.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a binding with null views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
