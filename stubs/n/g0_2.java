// Stand-in for appcompat's AppCompatTextView (outside code): a TextView.
package n;

import android.content.Context;
import android.widget.TextView;

public class g0_2 extends TextView {
    public g0_2(Context context) {
        super(context);
    }
}
