// Stand-in for androidx's OnBackPressedDispatcher (outside code): back runs its fallback, and once
// it has the activity's OnBackInvokedDispatcher the system back gesture reaches it there.
package c;

import android.window.OnBackInvokedDispatcher;

public final class D_2 {
    private final Runnable fallback;
    public OnBackInvokedDispatcher invoker;

    public D_2(Runnable fallback) {
        this.fallback = fallback;
    }

    public void onBackPressed() {
        fallback.run();
    }

    public void a(OnBackInvokedDispatcher invoker) {
        this.invoker = invoker;
        invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    }
}
