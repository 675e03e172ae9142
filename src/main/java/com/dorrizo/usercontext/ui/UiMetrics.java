/*
 * Static helpers that build views in code. dpToPx converts sizes through the display density. Two
 * state-list backgrounds switch to PRESSED while touched, and line views of a fixed colour and
 * size serve as dividers. Headers, text rows and buttons are built from these pieces. Every size
 * given in dp goes through dpToPx, so layouts scale with screen density, while the 1-pixel
 * dividers stay one pixel at any density.
 */
package com.dorrizo.usercontext.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sizes, colours and the small standard views (headers, dividers, rows, buttons) of the context
 * screens, which are built in code.
 */
public final class UiMetrics {

    /**
     * Shared by the title background, the section dividers and the header text.
     */
    private static final int ACCENT = Color.rgb(51, 181, 229);
    /**
     * The pressed colour used by both the title selector and the row selector.
     */
    private static final int PRESSED = Color.rgb(0, 100, 140);

    private UiMetrics() {
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds dp times density to the nearest pixel. For example, 2 dp at density 1.5 gives 3
        // px, and 1 dp at density 0.75 gives 1 px because 0.75 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPixels(Context context, float dp) {
        // Gives the same result as dpToPx.
        return dpToPx(context, dp);
    }

    /** Title bar button: accent colour, darker while pressed. */
    public static Drawable getTitleBackground() {
        StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must come last or the pressed colour would never show.
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED));
        d.addState(new int[0], new ColorDrawable(ACCENT));
        return d;
    }

    /** Row background: clear, dark blue while pressed. */
    public static StateListDrawable createSelectorBackground() {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(PRESSED));
        // Uses the same ordering rule as the title background, and the row stays see-through when
        // not pressed.
        d.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return d;
    }

    public static View createDivider(Context context) {
        // The height is in raw pixels, not dp, so the line stays one pixel thick at any density.
        return line(context, Color.DKGRAY, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public static View createSectionDivider(Context context) {
        // 2 dp thick, so it stands out more than the 1-pixel dividers.
        return line(context, ACCENT, LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 2));
    }

    public static View createItemDivider(Context context) {
        return line(context, Color.rgb(40, 40, 40), LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }

    public static View createVerticalDivider(Context context) {
        // 1 px wide and 32 dp tall, for separating views placed side by side.
        return line(context, Color.DKGRAY, 1, dpToPx(context, 32));
    }

    private static View line(Context context, int color, int width, int height) {
        View v = new View(context);
        v.setBackgroundColor(color);
        // These are LinearLayout parameters, so the width and height apply as given inside a
        // LinearLayout parent.
        v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return v;
    }

    public static TextView createSectionHeader(Context context, String text) {
        TextView header = new TextView(context);
        header.setText(text);
        // TextView.setTextSize(float) takes sp, so the text also follows the user's font scale.
        header.setTextSize(14);
        header.setTextColor(ACCENT);
        // The 16 dp top padding separates the header from the section above it, and the 4 dp
        // bottom padding keeps it close to its own items.
        header.setPadding(dpToPx(context, 5), dpToPx(context, 16), 0, dpToPx(context, 4));
        return header;
    }

    /** A text row with an optional detail line; clickable when a listener is given. */
    public static LinearLayout createItemView(Context context, String text, String detail, View.OnClickListener listener) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dpToPx(context, 10), dpToPx(context, 8), dpToPx(context, 10), dpToPx(context, 8));
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(16);
        title.setTextColor(Color.WHITE);
        row.addView(title);
        if (detail != null) {
            TextView sub = new TextView(context);
            sub.setText(detail);
            sub.setTextColor(Color.LTGRAY);
            row.addView(sub);
        }
        // Without a listener, the row gets no pressed background and no click handler, so it
        // doesn't react to touch.
        if (listener != null) {
            row.setBackgroundDrawable(createSelectorBackground());
            row.setOnClickListener(listener);
        }
        return row;
    }

    /** A full-width clickable row with a label on the left and the icon on the right. */
    public static LinearLayout createButton(Context context, String label, View.OnClickListener listener, Bitmap icon) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dpToPx(context, 48));
        row.setPadding(dpToPx(context, 5), 0, dpToPx(context, 10), 0);
        row.setBackgroundDrawable(createSelectorBackground());
        // The row is marked clickable even when the listener is null, so it still highlights when
        // pressed but does nothing.
        row.setClickable(true);
        row.setOnClickListener(listener);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(17);
        text.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the label take all the space left over, which pushes the icon
        // to the right edge.
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // With no icon, the label spans the whole row.
        if (icon != null) {
            ImageView image = new ImageView(context);
            // Passing Resources lets the bitmap drawable take the display's density when it is
            // scaled.
            image.setImageDrawable(new BitmapDrawable(context.getResources(), icon));
            row.addView(image);
        }
        return row;
    }
}
