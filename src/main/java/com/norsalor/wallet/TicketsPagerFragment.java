/*
 * Shows tickets in a transparent dialog pinned near the top of the screen, with a ViewPager of
 * ticket pages and a dot indicator that follows the pager but takes no touches. A full-size
 * overlay receives the touches and decides, gesture by gesture, whether they are a horizontal page
 * swipe or a vertical drag. A horizontal swipe is forwarded to the pager. A vertical drag moves
 * the pager with the finger and, past a distance or speed threshold, flies it off screen and
 * dismisses the dialog. Gesture state is reset on each DOWN and after each UP or CANCEL, and a
 * registered listener is told when the dialog goes away.
 */
package com.norsalor.wallet;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

public class TicketsPagerFragment extends DialogFragment {

    /**
     * Handed to the adapter together with this fragment; the pager opens on whatever position the
     * adapter reports as its starting item.
     */
    private long ticketId;
    private int idx;

    /**
     * This dialog's own pager and adapter, let go with the dialog when it is dismissed.
     */
    private ViewPager viewPager;
    private TicketsPagerAdapter adapter;
    /**
     * Screen (raw) coordinates of the DOWN, so every move measures the finger's whole travel from
     * where the gesture began.
     */
    private float initialTouchY = 0;
    private float initialTouchX = 0;
    /**
     * Once set during a gesture it stays set until UP or CANCEL, so no later move goes to the
     * pager.
     */
    private boolean isInteractingVertically = false;

    // Dismissal thresholds & behavior
    private int dismissThresholdPx;                 // distance to auto-dismiss
    private int verticalActivationThresholdPx;      // how far before vertical mode starts
    private int horizontalBiasPx;                   // bias so micro-diagonals still favor horizontal
    private int touchSlopPx;                        // system threshold to consider a drag

    // Visual damping (1.0 = 1:1; 0.85~0.95 = slight resistance)
    private float followDamping = 0.9f;

    // Velocity-based dismissal (px/sec)
    private int velocityDismissThreshold = 1600;

    public TicketsPagerFragment(long ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickets_pager, container, false);

        // Transparent dialog background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // With TOP gravity, y pushes the window down from the top edge by this many pixels.
        params.y = 10; // offset from top
        window.setAttributes(params);

        // Setup ViewPager & indicator
        viewPager = view.findViewById(R.id.viewPager);
        PageIndicatorView pageControl = view.findViewById(R.id.pageIndicatorView);
        // The indicator is only a display: it is made non-clickable, and its listener consumes
        // nothing, so it just mirrors the pager once setViewPager links them.
        pageControl.setClickable(false);
        pageControl.setOnTouchListener((v, event) -> false);

        adapter = new TicketsPagerAdapter(getChildFragmentManager(), ticketId, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(adapter.getStartingItemPosition());
        pageControl.setViewPager(viewPager);

        // Compute thresholds in px from dp for consistent feel across densities
        float dp = getResources().getDisplayMetrics().density;
        // Casting truncates, e.g. at density 2.0 these give 200, 48 and 16 px, and at 2.625 the
        // dismiss distance is 262 px.
        dismissThresholdPx = (int)(100 * dp);
        verticalActivationThresholdPx = (int)(24 * dp);
        horizontalBiasPx = (int)(8 * dp);
        touchSlopPx = ViewConfiguration.get(requireContext()).getScaledTouchSlop();

        // Ensure pager can receive clicks & swipes
        viewPager.setClickable(true);

        // Drag overlay intercepts only when drag is vertical
        View dragOverlay = view.findViewById(R.id.dragOverlay);
        dragOverlay.setOnTouchListener(new View.OnTouchListener() {
            // lastY and lastEventTime hold the previous event's position and time, so the release
            // velocity covers only the final segment; pagerCancelled makes sure the pager gets at
            // most one CANCEL per gesture.
            long lastEventTime = 0L;
            float lastY = 0f;
            boolean pagerCancelled = false;

            // Sends an obtained copy of the event with its action changed to CANCEL, so the pager
            // drops any drag it had begun; the copy is recycled because this code obtained it.
            private void sendCancelToPager(ViewPager pager, MotionEvent original) {
                MotionEvent cancel = MotionEvent.obtain(original);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                pager.dispatchTouchEvent(cancel);
                cancel.recycle();
            }

            private void forwardToPager(ViewPager pager, MotionEvent event) {
                pager.dispatchTouchEvent(event);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        initialTouchY = event.getRawY();
                        initialTouchX = event.getRawX();
                        lastY = initialTouchY;
                        lastEventTime = event.getEventTime();
                        isInteractingVertically = false;
                        pagerCancelled = false;
                        // Always forward DOWN so paging can start if horizontal later
                        forwardToPager(viewPager, event);
                        return true; // keep receiving MOVE/UP
                    }

                    case MotionEvent.ACTION_MOVE: {
                        float y = event.getRawY();
                        float x = event.getRawX();
                        float dy = y - initialTouchY;
                        float dx = x - initialTouchX;

                        if (!isInteractingVertically) {
                            // Horizontal wins only by a margin, e.g. with a 16 px bias dx 40 and
                            // dy 20 forwards (40 > 36); this is checked again on every move, so a
                            // gesture that began sideways can still turn vertical later.
                            if (Math.abs(dx) > (Math.abs(dy) + horizontalBiasPx)) {
                                // While horizontal, forward moves to pager so swipes work
                                forwardToPager(viewPager, event);
                                lastY = y;
                                lastEventTime = event.getEventTime();
                                return true;
                            }
                            // Activate vertical if clearly vertical intent
                            if (Math.abs(dy) > verticalActivationThresholdPx && Math.abs(dy) > (Math.abs(dx) + horizontalBiasPx)) {
                                isInteractingVertically = true;
                                if (!pagerCancelled) {
                                    sendCancelToPager(viewPager, event); // cancel any paging gesture once
                                    pagerCancelled = true;
                                }
                            } else {
                                // Direction not decided yet: keep forwarding to pager
                                forwardToPager(viewPager, event);
                                return true;
                            }
                        }

                        // We are vertical: move the dialog content with finger (followDamping)
                        float visualDy = dy * followDamping;
                        viewPager.setTranslationY(visualDy);
                        lastY = y;
                        lastEventTime = event.getEventTime();
                        return true;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        float totalDy = event.getRawY() - initialTouchY;
                        float totalDx = event.getRawX() - initialTouchX;

                        // compute velocity (px/sec) from last segment
                        long dt = Math.max(1, event.getEventTime() - lastEventTime);
                        float velocityY = (event.getRawY() - lastY) * 1000f / dt;

                        // Both horizontal and still-undecided gestures end here, and the UP or
                        // CANCEL goes to the pager so it can settle on a page.
                        if (!isInteractingVertically) {
                            // Horizontal gesture previously forwarded
                            forwardToPager(viewPager, event); // let pager finish
                            return true;
                        }

                        // Decide dismissal by distance OR velocity
                        boolean verticalDismiss = Math.abs(totalDy) > dismissThresholdPx
                                || Math.abs(velocityY) > velocityDismissThreshold;

                        if (verticalDismiss) {
                            // The sign of the total drag picks the direction: zero or downward
                            // slides down by the pager's full height, upward slides up by it.
                            float targetY = totalDy >= 0 ? viewPager.getHeight() : -viewPager.getHeight();
                            viewPager.animate()
                                    .translationY(targetY)
                                    .setDuration(200)
                                    .setInterpolator(new AccelerateInterpolator())
                                    .withEndAction(() -> {
                                        // Translation is put back before dismissing, and dismiss
                                        // runs only while a dialog still exists when the animation
                                        // ends.
                                        viewPager.setTranslationY(0f);
                                        if (getDialog() != null) dismiss();
                                    })
                                    .start();
                        } else {
                            // Spring back to center
                            viewPager.animate()
                                    .translationY(0f)
                                    .setDuration(300)
                                    .setInterpolator(new OvershootInterpolator())
                                    .start();
                        }

                        // Reset flags
                        isInteractingVertically = false;
                        pagerCancelled = false;
                        return true;
                    }
                }
                // Any other action, such as a second finger going down, is not consumed here.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling, and only if a listener was set.
        if (dismissListener != null) dismissListener.onDialogDismiss();
    }

    /**
     * Holds one listener; each setter call replaces it, and passing null stops the callback.
     */
    private OnDialogDismissListener dismissListener;

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        this.dismissListener = listener;
    }
}
