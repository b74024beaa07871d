/*
 * Turns theme attributes into color ints or color state lists and mixes colors. Attributes are
 * looked up through ThemeAttributes: a result that names a resource is loaded with ContextCompat,
 * while an inline value is used as is. The blend methods scale an overlay's alpha and composite it
 * over a base.
 */
package ui.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import theme.ThemeAttributes;

public class ThemeColors {

    /**
     * Scales the color's own alpha by alpha/255 rather than replacing it. Alpha 128 on an opaque
     * color gives 255*128/255 = 128, and on a color with alpha 128 it gives 16384/255 = 64 after
     * integer division.
     */
    public static int withAlpha(int color, int alpha) {

        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveColorAttr(Context context, int attribute, int fallbackColor) {

        TypedValue value =

                ThemeAttributes
                        .resolve(context, attribute);

        if (value != null) {

            return resolveTypedColor(context, value);
        }

        return fallbackColor;
    }

    public static int resolveColorByName(Context context, int attribute,
                                  String attrName) {

        return resolveTypedColor(context,
                ThemeAttributes.resolveWithName(context, attribute, attrName));
    }

    public static int resolveViewColor(View view, int attribute) {

        return resolveTypedColor(view.getContext(), ThemeAttributes.resolveForView(view, attribute));
    }

    public static ColorStateList resolveColorStateList(Context context, int attribute) {

        TypedValue value =

                ThemeAttributes
                        .resolve(context, attribute);

        if (value == null) {

            return null;
        }

        // A resource id wins over inline data, and inline data of 0 returns null rather than a
        // transparent list.
        if (value.resourceId != 0) {

            return ContextCompat.getColorStateList(context, value.resourceId);
        }

        if (value.data != 0) {

            return ColorStateList.valueOf(value.data);
        }

        return null;
    }

    /**
     * overlayAlpha multiplies the overlay's own alpha with rounding, so 0.5 on an opaque overlay
     * gives round(127.5) = 128 before compositing.
     */
    public static int blendColors(int baseColor, int overlayColor, float overlayAlpha) {

        return overlayColor(baseColor,
                ColorUtils.setAlphaComponent(overlayColor,
                        Math.round(Color.alpha(overlayColor) * overlayAlpha)));
    }

    public static int blendViewColors(View view, int baseAttribute, int overlayAttribute,
                                      float overlayAlpha) {

        return blendColors(resolveViewColor(view, baseAttribute),
                resolveViewColor(view, overlayAttribute), overlayAlpha);
    }

    public static int resolveTypedColor(Context context, TypedValue value) {

        if (value.resourceId != 0) {

            return ContextCompat.getColor(context, value.resourceId);
        }

        return value.data;
    }

    /**
     * Resolves through the view's context rather than the view itself, and falls back to
     * defaultColor when the attribute isn't found.
     */
    public static int resolveViewColorOrDefault(View view, int attribute, int defaultColor) {

        return resolveColorAttr(view.getContext(), attribute, defaultColor);
    }

    public static boolean isLight(int color) {

        // Color.TRANSPARENT (0) is never counted as light, whatever calculateLuminance returns
        // for it.
        return color != Color.TRANSPARENT &&

                ColorUtils.calculateLuminance(color) > 0.5;
    }

    public static int overlayColor(int baseColor, int overlayColor) {

        // compositeColors receives the overlay first and the base second.
        return ColorUtils.compositeColors(overlayColor, baseColor);
    }
}
