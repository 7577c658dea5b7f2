/*
 * The constructor calls refresh() so that code and lines are set before the first onDraw or
 * verify. lines holds three segments of four fractions each (x1, y1, x2, y2), all between 0 and 1
 * and scaled to the view's current size when drawn. Its first four values also shift the digits up
 * or down.
 */
package com.calvazo.mhbsdk.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The captcha of the login form: four digits drawn over a few lines, made anew by refresh().
 */
public class ValidationCodeView extends View {
    private static final Random RANDOM = new SecureRandom();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code;
    private float[] lines = new float[0];

    public ValidationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void refresh() {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each digit is 0 to 9 and kept as text, so leading zeros stay, as in "0427".
            digits.append(RANDOM.nextInt(10));
        }
        code = digits.toString();
        lines = new float[12];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = RANDOM.nextFloat();
        }
        invalidate();
    }

    public boolean verify(String input) {
        // An exact string match: null input, or input with spaces, fails.
        return code.equals(input);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        for (int i = 0; i < lines.length; i += 4) {
            canvas.drawLine(lines[i] * width, lines[i + 1] * height, lines[i + 2] * width, lines[i + 3] * height, paint);
        }
        paint.setColor(Color.rgb(0x33, 0x33, 0x66));
        paint.setTextSize(height * 0.6f);
        for (int i = 0; i < code.length(); i++) {
            // The baseline falls between 0.55 and 0.75 of the height; for example, lines[i] = 0.9
            // gives 0.65 + 0.4 × 0.2 = 0.73.
            float y = height * (0.65f + (lines[i] - 0.5f) * 0.2f);
            // The digits start at 12%, 32%, 52% and 72% of the width.
            canvas.drawText(code.substring(i, i + 1), width * (0.12f + i * 0.2f), y, paint);
        }
    }
}
