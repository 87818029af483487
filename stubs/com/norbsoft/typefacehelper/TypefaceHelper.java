// Stand-in for TypefaceHelper (com.norbsoft.typefacehelper): only the members this app calls.
package com.norbsoft.typefacehelper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TypefaceHelper {
    private static Typeface typeface;

    private TypefaceHelper() {
    }

    /** Sets the typeface that typeface(...) applies; until then those calls change nothing. */
    public static void init(Typeface face) {
        typeface = face;
    }

    /** Applies the typeface to every TextView in the tree, keeping each one's bold/italic style. */
    public static void typeface(View view) {
        if (typeface == null || view == null) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) typeface(group.getChildAt(i));
        }
    }

    public static void typeface(Activity activity) {
        typeface(activity.findViewById(android.R.id.content));
    }
}
