/*
 * These tests check ThemeColors' alpha scaling, colour blending and lightness test, and how it
 * resolves a theme attribute with a fallback.
 */
package ui.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.zenravia.aoelite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @Test
    public void alphaIsScaledAndColorsBlend() {
        // The colour's own alpha, 128, is scaled by the given 128 to 64 (0x40), and the RGB stays
        // as it was.
        assertEquals(0x40FF0000, ThemeColors.withAlpha(0x80FF0000, 128));
        // Half-opaque black over white.
        assertEquals(0xFF7F7F7F, ThemeColors.blendColors(Color.WHITE, Color.BLACK, 0.5f));
        assertTrue(ThemeColors.isLight(Color.WHITE));
        assertFalse(ThemeColors.isLight(Color.BLACK));
        // A fully transparent colour does not count as light.
        assertFalse(ThemeColors.isLight(Color.TRANSPARENT));
    }

    @Test
    public void aThemeAttributeResolvesElseTheFallback() {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        assertEquals(app.getColor(R.color.colorPrimary), ThemeColors.resolveColorAttr(themed, R.attr.colorPrimary, Color.RED));
        Context plain = new ContextThemeWrapper(app, android.R.style.Theme_DeviceDefault);
        // The platform theme lacks the app's colorPrimary attribute, so the fallback, red, comes
        // back.
        assertEquals(Color.RED, ThemeColors.resolveColorAttr(plain, R.attr.colorPrimary, Color.RED));
    }
}
