// Stand-in for androidx's OnBackPressedDispatcher (outside code): back runs its fallback, and once
// it has the activity's OnBackInvokedDispatcher the system back gesture reaches it there.
package androidx.activity;

import android.window.OnBackInvokedDispatcher;

public final class OnBackPressedDispatcher {
    private final Runnable fallback;
    public OnBackInvokedDispatcher invoker;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void onBackPressed() {
        fallback.run();
    }

    public void setOnBackInvokedDispatcher(OnBackInvokedDispatcher invoker) {
        this.invoker = invoker;
        invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    }
}
