/*
 * Shows one season ticket as a page of a pager. It loads the Season row by id and fills the
 * labels, draws the barcode as a QR image, and toggles a favourite flag that is written back to
 * the row. It can also open a stored fan card image and raise or restore the screen brightness.
 * The brightness state lives in static fields of MySeasonFragment and is kept in step across pages
 * by a local broadcast. The page that changes brightness updates its own icon and then broadcasts,
 * so every started page's receiver updates its icon too.
 */
package com.norsalor.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.QR.QRGEncoder;

import java.util.Objects;

public class MyFragment extends Fragment implements MyPagerAdapter.BrightnessCallback  {

    /**
     * Local broadcast action that carries the boolean extra "isMax".
     */
    public static final String ACTION_BRIGHTNESS_STATE = "com.norsalor.wallet.ACTION_BRIGHTNESS_STATE";

    /**
     * Intents with any other action are ignored. A missing extra reads as false.
     */
    private final BroadcastReceiver brightnessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BRIGHTNESS_STATE.equals(intent.getAction())) {
                boolean isMax = intent.getBooleanExtra("isMax", false);
                onBrightnessChanged(isMax);
            }
        }
    };

    /**
     * Primary key of the Season row shown on this page. It stays 0 when the empty constructor is
     * used.
     */
    private long seasonId;

    private Season season;

    private PGS_MainApplication application;

    private MyPagerAdapter adapter;

    ImageView iv_fancard;

    ImageView iv_brightness;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * These values are set only when the fragment is built in code. When the system recreates the
     * fragment, it uses the empty constructor, so seasonId is 0 and adapter is null.
     */
    public MyFragment(long seasonId, MyPagerAdapter adapter) {
        this.seasonId = seasonId;
        this.adapter = adapter;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_my, container, false);

        application = ((PGS_MainApplication) getActivity().getApplication());

        // When no row exists, a blank Season is saved under this id so later update() calls have a
        // row to write. Both branches then work on a copy built from that object.
        Season sed = Season.findById(Season.class, seasonId);

        if (sed != null) {
            season = new Season(sed);
        } else {
            Season tempSeason = new Season();
            tempSeason.setId(seasonId);
            tempSeason.save();
            season = new Season(tempSeason);
        }

        TextView bigText = v.findViewById(R.id.big_text);
        ImageView qrImage = v.findViewById(R.id.qrImage);
        TextView tv_cso_value = v.findViewById(R.id.tv_cso_value);
        TextView tv_orientation_value = v.findViewById(R.id.tv_orientation_value);
        TextView tv_gate_value = v.findViewById(R.id.tv_gate_value);
        TextView tv_stand_value = v.findViewById(R.id.tv_stand_value);
        TextView tv_row_value = v.findViewById(R.id.tv_row_value);
        TextView tv_seat_value = v.findViewById(R.id.tv_seat_value);
        TextView tv_full_name = v.findViewById(R.id.tv_full_name);
        TextView tv_type_value = v.findViewById(R.id.tv_type_value);
        TextView tv_cso_label = v.findViewById(R.id.tv_cso_label);

        iv_fancard = v.findViewById(R.id.iv_fancard);
        iv_brightness = v.findViewById(R.id.iv_brightness);
        // The toggle reads the shared static flag rather than per-page state, so each page's
        // button acts on the brightness state common to all pages.
        iv_brightness.setOnClickListener(v1 -> {
            if (!MySeasonFragment.isBrightnessMax) {
                setBrightnessHigh();
            } else {
                restoreBrightness();
            }
        });

        MaterialButton favourite_button = v.findViewById(R.id.favourite_button);

        if (season != null) {
            // The id is set on the copy so that season.update() in the favourite listener writes
            // to this page's row.
            season.setId(seasonId);
            tv_cso_value.setText(season.getCso_number());
            tv_orientation_value.setText(season.getOrientation());
            tv_gate_value.setText(season.getGate());
            tv_stand_value.setText(season.getStand());
            tv_row_value.setText(season.getRow());
            tv_seat_value.setText(season.getSeat());
            tv_full_name.setText(season.getFullname());
            tv_type_value.setText(season.getTicket_type());

            // The label text changes only when the country_of_team string resource equals
            // "GREECE".
            if(getString(R.string.country_of_team).equals("GREECE")) {
               tv_cso_label.setText("AMKA NUMBER");
            }

            String data = season.getBarcode();
            // The barcode text is encoded as a QR image. Passing WHITE to setColorBlack and BLACK
            // to setColorWhite draws it inverted, light on dark.
            QRGEncoder qrgEncoder = new QRGEncoder(data, null, "TEXT_TYPE", 500);
            qrgEncoder.setColorBlack(Color.WHITE);
            qrgEncoder.setColorWhite(Color.BLACK);
            Bitmap bitmap = qrgEncoder.getBitmap();
            qrImage.setImageBitmap(bitmap);

            bigText.setText(season.getBarcode());

            // Only the orientation value is shrunk to fit its width.
            adjustFontSize(tv_orientation_value);

            if (Objects.equals(season.getFavorite(), "Yes")) {
                favourite_button.setIconTint(ContextCompat.getColorStateList(getContext(), R.color.red_900));
            } else {
                favourite_button.setIconTint(ContextCompat.getColorStateList(getContext(), R.color.gray_600));
            }

            favourite_button.setOnClickListener(new View.OnClickListener() {
                // The listener keeps its own flag, read once from the stored value when the view
                // is created and flipped after every click. The icon colour and the stored
                // "Yes"/"No" value change together on each click.
                private boolean isFavorited = Objects.equals(season.getFavorite(), "Yes");

                @Override
                public void onClick(View v) {
                    if (isFavorited) {
                        favourite_button.setIconTint(ContextCompat.getColorStateList(getContext(), R.color.gray_600));
                        season.setFavorite("No");
                        season.update();

                        // When MySeasonFragment.isFavorite is set, removing a favourite rebuilds
                        // the adapter's lists and resets the adapter in MySeasonFragment so the
                        // pager shows the change. Adding a favourite does neither.
                        if (MySeasonFragment.isFavorite) {
                            adapter.initializeLists();
                            adapter.notifyDataSetChanged();
                            MySeasonFragment.setadapter();
                        }
                    } else {
                        favourite_button.setIconTint(ContextCompat.getColorStateList(getContext(), R.color.red_900));
                        season.setFavorite("Yes");
                        season.update();
                    }

                    isFavorited = !isFavorited;
                    // This runs after both branches, so the empty-favourites text is refreshed on
                    // every toggle.
                    MySeasonFragment.updateNoFavoritesTextView();
                }

            });

            // Fan card images are Base64 strings in the "FanCards" preferences, keyed by CSO
            // number. The icon is visible only when fancardsetting equals "yes" and an image
            // exists for this CSO number.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
            String fan_card_image = sharedPreferences.getString(season.getCso_number(), null);
            if (!Objects.equals(application.fancardsetting, "yes")) {
                iv_fancard.setVisibility(View.INVISIBLE);
            } else if (fan_card_image != null) {
                iv_fancard.setVisibility(View.VISIBLE);
            } else {
                iv_fancard.setVisibility(View.INVISIBLE);
            }
            iv_fancard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentFanCardImagePopup(season.getCso_number());
                }
            });



        } else {
            bigText.setText("Invalid Ticket Information");
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_BRIGHTNESS_STATE);
        // The receiver is live only between onStart and onStop, so the icon is then synced with
        // the shared flag to catch changes made while this page was stopped.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(brightnessReceiver, filter);
        onBrightnessChanged(MySeasonFragment.isBrightnessMax);
    }

    @Override
    public void onStop() {
        // Unregistering pairs with the registration in onStart, so a stopped page receives no
        // brightness broadcasts.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(brightnessReceiver);
        super.onStop();
    }

    /**
     * LocalBroadcastManager delivers to every registered receiver, including this page's own,
     * which repeats the icon update already done directly.
     */
    private void broadcastBrightness(boolean isMax) {
        Intent intent = new Intent(ACTION_BRIGHTNESS_STATE);
        intent.putExtra("isMax", isMax);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    private void adjustFontSize(TextView textView) {
        // The measurement is posted to run later on the UI thread, once the view has a width to
        // compare against.
        textView.post(() -> {
            float textSize = 24;

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            int textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
            int textViewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

            // The size starts at 24sp and drops 1sp per pass. Text that first fits at 20sp takes
            // four passes. At 12sp the loop stops even if the text is still wider than the view.
            while (textWidth > textViewWidth && textSize > 12) {
                textSize -= 1;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textWidth = (int) textView.getPaint().measureText(textView.getText().toString());
            }
        });
    }

    public Long getSeasonId() {
        return seasonId;
    }

    /**
     * The image is read again at click time. If it is gone, the icon is hidden and no dialog
     * opens.
     */
    private void presentFanCardImagePopup(String cso_number) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fan_card_popup);

        ImageView iv_fan_card_popup = dialog.findViewById(R.id.iv_fan_card_popup);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
        String fan_card_image = sharedPreferences.getString(cso_number, null);
        if (fan_card_image != null) {
            try {
                // Invalid Base64 throws IllegalArgumentException, which is only logged, and the
                // dialog still opens empty. Bytes that decodeByteArray cannot read give a null
                // bitmap, which also shows nothing.
                byte[] imageBytes = Base64.decode(fan_card_image, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                iv_fan_card_popup.setImageBitmap(bitmap);
            } catch (IllegalArgumentException e) {
                System.err.println(e.getLocalizedMessage());
            }

            final int SWIPE_THRESHOLD = 100;
            final int SWIPE_VELOCITY_THRESHOLD = 100;

            GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    boolean result = false;
                    float diffY = e2.getY() - e1.getY();
                    // The dialog closes only when the vertical movement and the vertical speed
                    // both exceed 100, in either direction, and horizontal movement is ignored. A
                    // 150 px drag at 300 px/s dismisses it, while an 80 px drag does not.
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        dialog.dismiss();
                        result = true;
                    }
                    return result;
                }
            });

            iv_fan_card_popup.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

            dialog.show();
        } else {
            this.iv_fancard.setVisibility(View.INVISIBLE);
        }
    }

    private void setBrightnessHigh() {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The value -1 means no original has been captured yet. Only the first raise stores the
        // window's brightness, so raising again never records the value 1 as the original.
        if (MySeasonFragment.originalBrightness == -1) {
            MySeasonFragment.originalBrightness = layoutParams.screenBrightness;
        }
        layoutParams.screenBrightness = 1f;
        window.setAttributes(layoutParams);
        MySeasonFragment.isBrightnessMax = true;
        onBrightnessChanged(true);
        broadcastBrightness(true);
    }

    private void restoreBrightness() {
        Window window = requireActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // When no original was ever captured, the window falls back to BRIGHTNESS_OVERRIDE_NONE,
        // which follows the system setting. The captured value is kept for later raises.
        layoutParams.screenBrightness = (MySeasonFragment.originalBrightness != -1) ? MySeasonFragment.originalBrightness : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(layoutParams);
        MySeasonFragment.isBrightnessMax = false;
        onBrightnessChanged(false);
        broadcastBrightness(false);
    }

    @Override
    public void onBrightnessChanged(boolean isMax) {
        // Broadcasts and onStart can reach a page that is not attached or has no view yet. In
        // those cases these checks make the call do nothing.
        if (!isAdded()) return;

        if (iv_brightness == null) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (isMax) {
            iv_brightness.setImageResource(R.drawable.brightness_yes);
            iv_brightness.setColorFilter(ContextCompat.getColor(context, R.color.google_yellow));
        } else {
            iv_brightness.setImageResource(R.drawable.brightness_no);
            iv_brightness.setColorFilter(ContextCompat.getColor(context, R.color.gray_600));
        }
    }
}
