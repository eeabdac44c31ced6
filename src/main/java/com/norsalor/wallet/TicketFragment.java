/*
 * Shows one stored ticket as a page. It loads the ticket by ID, fills the text fields, draws the
 * barcode as a QR image and offers a fan-card picture kept per CSO number in shared preferences.
 * The ticket ID and owning pager come through the two-argument constructor, while the empty
 * constructor leaves the ID at 0. Tapping the fan-card icon opens a popup that closes on a
 * vertical swipe.
 */
package com.norsalor.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.QR.QRGEncoder;

import java.util.Objects;

public class TicketFragment extends Fragment {

    private View view;
    /**
     * Not written to the saved-state bundle, so a fragment built through the empty constructor
     * looks up ID 0.
     */
    private long ticketId;

    private PGS_MainApplication application;
    private TicketsPagerFragment dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_ticket, container, false);
        return view;
    }

    public TicketFragment(){}

    public TicketFragment(long ticketId, TicketsPagerFragment dialog){
        this.dialog = dialog;
        this.ticketId = ticketId;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the app's application class to be PGS_MainApplication. Its
        // fancardsetting is read further down.
        application = (PGS_MainApplication) getActivity().getApplication();

        Ticket ticket_f;

        // When no ticket has this ID, an empty ticket is saved under it, and the page shows blank
        // fields instead of failing. Either way the displayed data is a copy made by the copy
        // constructor.
        final Ticket ticket_temp = Ticket.findById(Ticket.class, ticketId);
        if(ticket_temp != null)
            ticket_f = new Ticket(ticket_temp);
        else{
            Ticket ticket = new Ticket();
            ticket.setId(ticketId);
            ticket.save();
            ticket_f = new Ticket(ticket);
        }


        TextView barcode = view.findViewById(R.id.bar_code);
        ImageView qr_imageView = view.findViewById(R.id.qrImage);
        TextView cso_label = view.findViewById(R.id.tv_cso_label);
        TextView cso = view.findViewById(R.id.tv_cso_value);
        TextView full_name = view.findViewById(R.id.tv_full_name);
        TextView orientation = view.findViewById(R.id.tv_orientation_value);
        TextView gate = view.findViewById(R.id.tv_gate_value);
        TextView stand = view.findViewById(R.id.tv_stand_value);
        TextView row = view.findViewById(R.id.tv_row_value);
        TextView seat = view.findViewById(R.id.tv_seat_value);
        TextView type = view.findViewById(R.id.tv_type_value);
        TextView scanned = view.findViewById(R.id.scanned);
        ImageView fan_card = view.findViewById(R.id.iv_fancard);

        cso.setText(ticket_f.getCsoNumber());
        full_name.setText(ticket_f.getFullName());
        orientation.setText(ticket_f.getOrientation());
        gate.setText(ticket_f.getGate());
        stand.setText(ticket_f.getStand());
        row.setText(ticket_f.getRow());
        seat.setText(ticket_f.getSeat());
        type.setText(ticket_f.getTicketType());
        // The label is overridden only when the string resource equals "GREECE". Otherwise the
        // layout's own label remains.
        if(getString(R.string.country_of_team).equals("GREECE")) {
            cso_label.setText("AMKA NUMBER");
        }
        // Only the exact string "true" shows the marker. INVISIBLE rather than GONE keeps its
        // space in the layout.
        if(Objects.equals(ticket_f.getScanned(), "true")) {
            scanned.setVisibility(View.VISIBLE);
        }
        else {
            scanned.setVisibility(View.INVISIBLE);
        }

        String barcodeStr = ticket_f.getBarcode();

        QRGEncoder qrgEncoder = new QRGEncoder(barcodeStr, null, "TEXT_TYPE", 500);
        // White is passed as the black colour and black as the white colour, so the image uses the
        // reverse of the default pairing.
        qrgEncoder.setColorBlack(Color.WHITE);
        qrgEncoder.setColorWhite(Color.BLACK);

        Bitmap qrBits = qrgEncoder.getBitmap();
        qr_imageView.setImageBitmap(qrBits);

        barcode.setText(ticket_f.getBarcode());

        SharedPreferences preferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
        // The lookup key is the CSO number as displayed, so a ticket whose number was turned into
        // "-" looks up "-".
        String fanCardImage = preferences.getString(ticket_f.getCsoNumber(), null);

        // The icon shows only when the application setting is exactly "yes" and an image is stored
        // for this CSO number. In every other case it stays invisible.
        if(!Objects.equals(application.fancardsetting, "yes")) {
            fan_card.setVisibility(View.INVISIBLE);
        }
        else if (fanCardImage != null){
            fan_card.setVisibility(View.VISIBLE);
        }
        else{
            fan_card.setVisibility(View.INVISIBLE);
        }

        fan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call the popup dialog
                presentFanCardImagePopup(ticket_f.getCsoNumber());

            }
        });
    }

    /**
     * Opens a title-less dialog showing the stored fan-card image for the given CSO number. When
     * nothing is stored, the dialog opens with an empty image view.
     */
    private void presentFanCardImagePopup(String cso_number) {
        // Create a dialog
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title bar
        dialog.setContentView(R.layout.fan_card_popup); // Set the custom layout

        ImageView imageView = dialog.findViewById(R.id.iv_fan_card_popup);

        SharedPreferences preferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
        String selectedFanCard = preferences.getString(cso_number, null);

        if (selectedFanCard != null) {
            try {
                int flags = Base64.DEFAULT;
                // Invalid Base64 throws IllegalArgumentException, which is printed and leaves the
                // image empty. Valid Base64 that is not an image makes decodeByteArray return
                // null, which also leaves it empty.
                byte[] data = Base64.decode(selectedFanCard, flags);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageView.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                System.err.println(e.getLocalizedMessage());
            }
        }

        // Set up a GestureDetector to detect swipe gestures
        GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                float diffY = e2.getY() - e1.getY();
                // Only vertical movement counts. For example, a 150-pixel drag at 300 pixels per
                // second dismisses the dialog, while an 80-pixel drag or a purely horizontal fling
                // does not.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Returning true on the down event keeps the detector receiving the rest of the
                // gesture. Without it, onFling would not fire.
                return true;
            }
        });

        // Set the touch listener to capture swipe gestures
        imageView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        dialog.show(); // Show the dialog
    }
}
