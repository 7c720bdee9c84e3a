// Stand-in for appcompat's text helper (outside code): setTypeface sets a loaded typeface on its TextView.
package androidx.appcompat.widget;

import android.graphics.Typeface;
import android.widget.TextView;

public final class AppCompatTextHelper {
    private final TextView view;

    public AppCompatTextHelper(TextView view) {
        this.view = view;
    }

    public void setTypeface(Typeface typeface) {
        view.setTypeface(typeface);
    }
}
