/*
 * Draws a white card with a soft shadow that fills the view minus a small inset. It has rounded
 * corners and a semicircular notch cut from the middle of the left and right edges. The outline is
 * rebuilt on every draw from the current size and screen density.
 */
package com.norsalor.wallet.ticket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ticket-shaped card drawn behind a ticket row or a season card: a rounded rectangle with a
 * half-circle notch cut into each side.
 */
public class TicketView extends View {
    public static final String TAG = "TicketView";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public TicketView(Context context) {
        this(context, null);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4f, 0f, 2f, 0x40000000);
        // Shadow layers on shapes other than text may not render with hardware acceleration on
        // older Android versions, so this view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        // Example at density 2: inset 8 px, corner radius 24 px and notch radius 20 px. A 300×120
        // view gives a rect from 8,8 to 292,112, with notch centres at (8,60) and (292,60). The
        // inset keeps the shadow inside the view bounds.
        float inset = 4 * density;
        float radius = 12 * density;
        float notch = 10 * density;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        Path notches = new Path();
        notches.addCircle(rect.left, rect.centerY(), notch, Path.Direction.CW);
        notches.addCircle(rect.right, rect.centerY(), notch, Path.Direction.CW);
        // Each circle is centred on an edge, so subtracting it leaves a half-circle cut in the
        // card.
        path.op(notches, Path.Op.DIFFERENCE);
        canvas.drawPath(path, paint);
    }
}
