// Stands in for the tooltips library (package tooltips: ToolTip and its Builder), which is not served.
package tooltips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tooltip: a bubble shown beside an anchor view inside a root view, built by {@link Builder}.
 */
public class ToolTip {
    final Context context;
    final View anchor;
    final ViewGroup root;
    final int position;
    final int align;
    final int backgroundColor;

    public ToolTip(Builder builder) {
        context = builder.context;
        anchor = builder.anchor;
        root = builder.root;
        position = builder.position;
        align = builder.align;
        backgroundColor = builder.backgroundColor;
    }

    public static class Builder {
        final Context context;
        final View anchor;
        final ViewGroup root;
        final int position;
        /** 0 centres the bubble on the anchor; any other value lines it up with the anchor's start. */
        public int align;
        public int backgroundColor;

        /** position 0 puts the bubble above the anchor, any other value below it. */
        public Builder(Context context, View anchor, ViewGroup root, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.position = position;
        }
    }
}
