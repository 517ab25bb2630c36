// Stands in for the tooltips library (package tooltips: ToolTipManager), which is not served.
package tooltips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tooltips as bubbles in their root view and removes them again.
 */
public class ToolTipManager {
    private final List<View> shown = new ArrayList<>();

    /**
     * Adds a bubble in the builder's colour to the root, beside the anchor. Its text is the anchor's
     * content description.
     */
    public void show(ToolTip tip) {
        TextView bubble = new TextView(tip.context);
        bubble.setText(tip.anchor.getContentDescription());
        bubble.setBackgroundColor(tip.backgroundColor);
        bubble.setTextColor(0xFFFFFFFF);
        int pad = Math.round(8 * tip.context.getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        tip.root.addView(bubble);
        shown.add(bubble);
        bubble.post(() -> place(tip, bubble));
    }

    private static void place(ToolTip tip, View bubble) {
        int[] anchorAt = new int[2];
        int[] rootAt = new int[2];
        tip.anchor.getLocationInWindow(anchorAt);
        tip.root.getLocationInWindow(rootAt);
        float x = anchorAt[0] - rootAt[0];
        if (tip.align == 0) {
            x += (tip.anchor.getWidth() - bubble.getWidth()) / 2f;
        }
        float y = anchorAt[1] - rootAt[1];
        y += tip.position == 0 ? -bubble.getHeight() : tip.anchor.getHeight();
        bubble.setX(Math.max(0, x));
        bubble.setY(Math.max(0, y));
    }

    /** Removes every bubble this manager shows. */
    public void dismissAll() {
        for (View bubble : shown) {
            if (bubble.getParent() instanceof ViewGroup) {
                ((ViewGroup) bubble.getParent()).removeView(bubble);
            }
        }
        shown.clear();
    }
}
