/*
 * Gives the fragment_my layout, rooted in a LinearLayout, one object with final references to its
 * views. These include a TicketView named seasonView, a QR image, fan-card and brightness images,
 * a favourite button, a full-name field, label and value text pairs for stand, gate, row, seat,
 * orientation and cso, and a type value. inflate creates the tree and calls bind, which finds each
 * of the twenty-one views by id. bind throws a NullPointerException naming the first absent view,
 * so a returned object has no null field.
 */
package com.norsalor.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norsalor.wallet.R;
import com.norsalor.wallet.ticket.TicketView;

public final class FragmentMyBinding implements ViewBinding {
  /**
   * Top-level LinearLayout, handed to bind as the tree root and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bigText;

  @NonNull
  public final MaterialButton favouriteButton;

  @NonNull
  public final ImageView ivBrightness;

  @NonNull
  public final ImageView ivFancard;

  @NonNull
  public final LinearLayout option3;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TicketView seasonView;

  @NonNull
  public final TextView tvCsoLabel;

  @NonNull
  public final TextView tvCsoValue;

  @NonNull
  public final TextView tvFullName;

  @NonNull
  public final TextView tvGateLabel;

  @NonNull
  public final TextView tvGateValue;

  @NonNull
  public final TextView tvOrientationLabel;

  @NonNull
  public final TextView tvOrientationValue;

  @NonNull
  public final TextView tvRowLabel;

  @NonNull
  public final TextView tvRowValue;

  @NonNull
  public final TextView tvSeatLabel;

  @NonNull
  public final TextView tvSeatValue;

  @NonNull
  public final TextView tvStandLabel;

  @NonNull
  public final TextView tvStandValue;

  /**
   * Unlike the other value fields, it has no matching label field in this binding.
   */
  @NonNull
  public final TextView tvTypeValue;

  /**
   * Private; the only caller is bind, which passes the root and the twenty-one views in lookup
   * order.
   */
  private FragmentMyBinding(@NonNull LinearLayout rootView, @NonNull TextView bigText,
      @NonNull MaterialButton favouriteButton, @NonNull ImageView ivBrightness,
      @NonNull ImageView ivFancard, @NonNull LinearLayout option3, @NonNull ImageView qrImage,
      @NonNull TicketView seasonView, @NonNull TextView tvCsoLabel, @NonNull TextView tvCsoValue,
      @NonNull TextView tvFullName, @NonNull TextView tvGateLabel, @NonNull TextView tvGateValue,
      @NonNull TextView tvOrientationLabel, @NonNull TextView tvOrientationValue,
      @NonNull TextView tvRowLabel, @NonNull TextView tvRowValue, @NonNull TextView tvSeatLabel,
      @NonNull TextView tvSeatValue, @NonNull TextView tvStandLabel, @NonNull TextView tvStandValue,
      @NonNull TextView tvTypeValue) {
    this.rootView = rootView;
    this.bigText = bigText;
    this.favouriteButton = favouriteButton;
    this.ivBrightness = ivBrightness;
    this.ivFancard = ivFancard;
    this.option3 = option3;
    this.qrImage = qrImage;
    this.seasonView = seasonView;
    this.tvCsoLabel = tvCsoLabel;
    this.tvCsoValue = tvCsoValue;
    this.tvFullName = tvFullName;
    this.tvGateLabel = tvGateLabel;
    this.tvGateValue = tvGateValue;
    this.tvOrientationLabel = tvOrientationLabel;
    this.tvOrientationValue = tvOrientationValue;
    this.tvRowLabel = tvRowLabel;
    this.tvRowValue = tvRowValue;
    this.tvSeatLabel = tvSeatLabel;
    this.tvSeatValue = tvSeatValue;
    this.tvStandLabel = tvStandLabel;
    this.tvStandValue = tvStandValue;
    this.tvTypeValue = tvTypeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the branch below does any attaching, so
    // the view is added at most once.
    View root = inflater.inflate(R.layout.fragment_my, parent, false);
    // A true flag with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break the error can name the missing view.
    int id;
    missingId: {
      id = R.id.big_text;
      TextView bigText = ViewBindings.findChildViewById(rootView, id);
      if (bigText == null) {
        break missingId;
      }

      id = R.id.favourite_button;
      MaterialButton favouriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favouriteButton == null) {
        break missingId;
      }

      id = R.id.iv_brightness;
      ImageView ivBrightness = ViewBindings.findChildViewById(rootView, id);
      if (ivBrightness == null) {
        break missingId;
      }

      id = R.id.iv_fancard;
      ImageView ivFancard = ViewBindings.findChildViewById(rootView, id);
      if (ivFancard == null) {
        break missingId;
      }

      id = R.id.option3;
      LinearLayout option3 = ViewBindings.findChildViewById(rootView, id);
      if (option3 == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.season_view;
      // TicketView is the app's own class; if the view with id season_view is of another class,
      // this assignment throws ClassCastException rather than breaking out.
      TicketView seasonView = ViewBindings.findChildViewById(rootView, id);
      if (seasonView == null) {
        break missingId;
      }

      id = R.id.tv_cso_label;
      TextView tvCsoLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCsoLabel == null) {
        break missingId;
      }

      id = R.id.tv_cso_value;
      TextView tvCsoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCsoValue == null) {
        break missingId;
      }

      id = R.id.tv_full_name;
      TextView tvFullName = ViewBindings.findChildViewById(rootView, id);
      if (tvFullName == null) {
        break missingId;
      }

      id = R.id.tv_gate_label;
      TextView tvGateLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvGateLabel == null) {
        break missingId;
      }

      id = R.id.tv_gate_value;
      TextView tvGateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvGateValue == null) {
        break missingId;
      }

      id = R.id.tv_orientation_label;
      TextView tvOrientationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOrientationLabel == null) {
        break missingId;
      }

      id = R.id.tv_orientation_value;
      TextView tvOrientationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOrientationValue == null) {
        break missingId;
      }

      id = R.id.tv_row_label;
      TextView tvRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRowLabel == null) {
        break missingId;
      }

      id = R.id.tv_row_value;
      TextView tvRowValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRowValue == null) {
        break missingId;
      }

      id = R.id.tv_seat_label;
      TextView tvSeatLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatLabel == null) {
        break missingId;
      }

      id = R.id.tv_seat_value;
      TextView tvSeatValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSeatValue == null) {
        break missingId;
      }

      id = R.id.tv_stand_label;
      TextView tvStandLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStandLabel == null) {
        break missingId;
      }

      id = R.id.tv_stand_value;
      TextView tvStandValue = ViewBindings.findChildViewById(rootView, id);
      if (tvStandValue == null) {
        break missingId;
      }

      // Final lookup; passing it means all twenty-one views exist under the root.
      id = R.id.tv_type_value;
      TextView tvTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeValue == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other root type throws ClassCastException here
      // even though every view was found.
      return new FragmentMyBinding((LinearLayout) rootView, bigText, favouriteButton, ivBrightness,
          ivFancard, option3, qrImage, seasonView, tvCsoLabel, tvCsoValue, tvFullName, tvGateLabel,
          tvGateValue, tvOrientationLabel, tvOrientationValue, tvRowLabel, tvRowValue, tvSeatLabel,
          tvSeatValue, tvStandLabel, tvStandValue, tvTypeValue);
    }
    // If tv_gate_label is found but tv_gate_value is not, id was last set to R.id.tv_gate_value,
    // so the message names that view in the form package:id/tv_gate_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
