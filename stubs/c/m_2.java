// Stand-in for androidx's ComponentActivity (outside code): an Activity with its back dispatcher,
// which on API 33 and up is handed the activity's OnBackInvokedDispatcher from onCreate.
package c;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

public class m_2 extends Activity {
    public final D_2 backDispatcher = new D_2(this::finish);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33) {
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 9, backDispatcher));
        }
    }

    public static void _access$addObserverForBackInvoker(m_2 activity, D_2 dispatcher) {
        dispatcher.a(activity.getOnBackInvokedDispatcher());
    }
}
