/*
 * Shows the locally stored member: name, profile details, loyalty card, referral code and one line
 * per points row, plus a rank line when a row asks for it. showProfile reads User 1 and all Points
 * rows and redraws the inflated view. loadProfileFromActivity re-sends the stored credentials to
 * the login action, lets Synchronizer store the answer, then calls showProfile. A refused login
 * opens LoginActivity, and the button opens the change-password form in a full-screen dialog.
 */
package com.norsalor.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored member: profile, loyalty card, referral code and points, and the way to the
 * change-password form.
 */
public class ProfileFragment extends Fragment {

    /**
     * Set in onCreateView. showProfile returns early while it is null, so an answer that arrives
     * before the view exists is stored but not drawn.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        view.findViewById(R.id.btn_change_password).setOnClickListener(v -> show_change_password());
        // Draws from stored data right away, before any server answer.
        showProfile();
        return view;
    }

    private void show_change_password() {
        // The dialog creates the ChangePasswordFragment itself from its class, with the empty
        // Bundle as its arguments.
        FullScreenDialogFragment dialogFragment = new FullScreenDialogFragment.Builder(requireActivity())
                .setTitle(R.string.change_password)
                .setContent(ChangePasswordFragment.class, new Bundle())
                .build();
        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showProfile() {
        // With no User row stored yet, nothing is filled in and the views keep their layout
        // defaults.
        User user = User.findById(User.class, 1L);
        if (view == null || user == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.tv_profile_name)).setText(user.getName() + " " + user.getSurname());
        ((TextView) view.findViewById(R.id.tv_profile_details)).setText(
                getString(R.string.email) + ": " + user.getMember_email()
                        + "\n" + getString(R.string.mobile) + ": " + user.getMobile()
                        + "\n" + getString(R.string.id_card) + ": " + user.getId_card()
                        + "\n" + getString(R.string.date_of_birth) + ": " + user.getDate_of_birth()
                        + "\n" + getString(R.string.address) + ": " + user.getAddress() + " " + user.getHome_no() + ", " + user.getZip_code()
                        + "\n" + getString(R.string.gender) + ": " + user.getGender());

        TextView loyalty = view.findViewById(R.id.tv_loyalty);
        // The whole card block appears only when a barcode is stored, and a null or empty barcode
        // hides it.
        if (user.getLoyalty_barcode() != null && !user.getLoyalty_barcode().isEmpty()) {
            loyalty.setText(getString(R.string.loyalty_card) + ": " + user.getLoyalty_loyaltyname()
                    + "\n" + user.getLoyalty_fullname()
                    + "\n" + user.getLoyalty_season_name()
                    + "\n" + user.getLoyalty_barcode()
                    + "\n" + user.getLoyalty_expire());
            loyalty.setVisibility(View.VISIBLE);
        } else {
            loyalty.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tv_referral_code)).setText(getString(R.string.referral_code) + ": " + user.getReferralcode());

        LinearLayout pointsList = view.findViewById(R.id.ll_points);
        // Clearing first stops a second call after a refresh from doubling the rows. The rank line
        // is hidden too and reappears only if some row sets show_rank.
        pointsList.removeAllViews();
        TextView rank = view.findViewById(R.id.tv_rank);
        rank.setVisibility(View.GONE);
        List<Points> points = Points.listAll(Points.class);
        for (Points row : points) {
            TextView line = new TextView(requireContext());
            // Example line: points "120" and description "Match" give "120  Match", with two
            // spaces between them.
            line.setText(row.getPoints() + "  " + row.getDescription());
            pointsList.addView(line);
            // Boolean.TRUE.equals treats a null show_rank as false without unboxing it. When
            // several rows set it, the last one's rank is shown.
            if (Boolean.TRUE.equals(row.isShow_rank())) {
                rank.setText(getString(R.string.rank, row.getRank()));
                rank.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-sends the stored credentials to the login action and redraws from its answer.
     */
    public void loadProfileFromActivity() {
        // With no stored member there are no credentials to send, so no request is made.
        User user = User.findById(User.class, 1L);
        if (user == null || getActivity() == null) {
            return;
        }
        // The cast expects the manifest's Application to be PGS_MainApplication, whose webLang and
        // API_URL shape the request.
        PGS_MainApplication application = (PGS_MainApplication) getActivity().getApplication();
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        final String email = user.getEmail();
        final String password = user.getPassword();
        params.add("lg_email", email);
        params.add("lg_psw", password);
        // Runs the same login action as the login form; its answer carries the data that
        // update_profile and update_points store.
        params.add("action_request", "login");
        params.add("lang", application.webLang);
        params.add("version", getResources().getString(R.string.version));

        // Form POST to API_URL + "mobileapp/api.php". AsyncHttpClient delivers the callbacks on
        // the looper of the thread that made the call.
        client.post(application.API_URL + "mobileapp/api.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject response = new JSONObject(new String(responseBody, StandardCharsets.UTF_8));
                    // A false login_status leaves the stored data untouched and opens
                    // LoginActivity. A missing key throws JSONException and is handled below.
                    if (!response.getBoolean("login_status")) {
                        startActivity(new Intent(requireActivity(), LoginActivity.class));
                        return;
                    }
                    // Passes on the email and password that were just sent. The profile and points
                    // are both stored before showProfile reads them back.
                    Synchronizer.update_profile(requireContext(), response, email, password);
                    Synchronizer.update_points(response);
                    showProfile();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
