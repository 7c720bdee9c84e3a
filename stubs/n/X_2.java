// Stand-in for appcompat's text helper (outside code): b sets a loaded typeface on its TextView.
package n;

import android.graphics.Typeface;
import android.widget.TextView;

public final class X_2 {
    private final TextView view;

    public X_2(TextView view) {
        this.view = view;
    }

    public void b(Typeface typeface) {
        view.setTypeface(typeface);
    }
}
