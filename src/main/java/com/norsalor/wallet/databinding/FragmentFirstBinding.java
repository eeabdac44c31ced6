/*
 * Wraps the fragment_first layout, whose root is a LinearLayout, in one object. Its public final
 * fields point at the layout's email and password fields, its login and signup buttons, and its
 * text and image views. An instance comes from inflate, which builds the view tree and hands it to
 * bind, or from bind alone when the tree already exists. bind looks up each view by id and throws
 * a NullPointerException naming the first one it cannot find, so a returned object never holds a
 * null view.
 */
package com.norsalor.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norsalor.wallet.R;

public final class FragmentFirstBinding implements ViewBinding {
  /**
   * Top-level view of the layout; getRoot returns it typed as LinearLayout rather than plain View,
   * so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoCompleteTextView email;

  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final EditText password;

  @NonNull
  public final MaterialButton signup;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private FragmentFirstBinding(@NonNull LinearLayout rootView, @NonNull AutoCompleteTextView email,
      @NonNull TextView forgotPassword, @NonNull ImageView imageView3,
      @NonNull TextView infoText, @NonNull Button loginButton, @NonNull TextView loginText,
      @NonNull EditText password, @NonNull MaterialButton signup) {
    this.rootView = rootView;
    this.email = email;
    this.forgotPassword = forgotPassword;
    this.imageView3 = imageView3;
    this.infoText = infoText;
    this.loginButton = loginButton;
    this.loginText = loginText;
    this.password = password;
    this.signup = signup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a tree with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can make layout params suited to it, and attaching
    // is always left to the next step. Passing attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.email;
      // findChildViewById is generic, so a view that exists with this id but is not an
      // AutoCompleteTextView throws ClassCastException at this assignment rather than breaking
      // out.
      AutoCompleteTextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginText;
      TextView loginText = ViewBindings.findChildViewById(rootView, id);
      if (loginText == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.signup;
      MaterialButton signup = ViewBindings.findChildViewById(rootView, id);
      if (signup == null) {
        break missingId;
      }

      // The cast requires the given root to be a LinearLayout; calling bind on any other view type
      // throws ClassCastException here, even after every lookup has succeeded.
      return new FragmentFirstBinding((LinearLayout) rootView, email, forgotPassword, imageView3,
          infoText, loginButton, loginText, password, signup);
    }
    // If only forgot_password is absent, the block breaks with id equal to R.id.forgot_password,
    // and the message reads Missing required view with ID: followed by a name of the form
    // package:id/forgot_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
