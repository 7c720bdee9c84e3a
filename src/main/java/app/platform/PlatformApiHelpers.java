/*
 * Exposes single Android framework calls as static methods, each forwarding its argument straight
 * to one platform method with no checks, so a null argument throws NullPointerException. The
 * wrapped methods are absent on older Android releases, where calling them throws
 * NoSuchMethodError.
 */
package app.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.concurrent.Executor;

/** Static wrappers around Android platform API calls. */
public abstract class PlatformApiHelpers {

    public static String[] digitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }

    public static int safeInsetBottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int safeInsetLeft(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int safeInsetRight(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int safeInsetTop(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static Executor mainExecutor(Context context) {
        return context.getMainExecutor();
    }

    public static long longVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }

    /**
     * Takes an Object and casts it to Icon, so any other type throws ClassCastException.
     */
    public static int resId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static int scaledHoverSlop(ViewConfiguration configuration) {
        return configuration.getScaledHoverSlop();
    }

    public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
        return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }

    public static PrecomputedText.Params textMetricsParams(AppCompatTextView textView) {
        return textView.getTextMetricsParams();
    }

    /**
     * The height is in pixels and is passed through unchanged.
     */
    public static void setFirstBaselineHeight(TextView textView, int heightPx) {
        textView.setFirstBaselineToTopHeight(heightPx);
    }
}
