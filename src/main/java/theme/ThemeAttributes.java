package theme;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/** Resolves theme attributes to their TypedValue. */
public class ThemeAttributes {

    /** Returns null when the theme does not hold the attribute. */
    public static TypedValue resolve(Context context, int attribute) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attribute, value, true)) {
            return value;
        }
        return null;
    }

    /** Like resolve, but a missing attribute throws, naming it. */
    public static TypedValue resolveWithName(Context context, int attribute, String name) {
        TypedValue value = resolve(context, attribute);
        if (value == null) {
            throw new IllegalArgumentException(name + " is not set in the current theme");
        }
        return value;
    }

    public static TypedValue resolveForView(View view, int attribute) {
        return resolveWithName(view.getContext(), attribute,
                view.getResources().getResourceEntryName(attribute));
    }
}
