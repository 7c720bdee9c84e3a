/*
 * No-argument supplier whose kind picks what invoke returns. Kind 0 gives the elapsed-realtime
 * clock in milliseconds; every other kind gives a new Variant.
 */
package app.dispatch;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

import unnamed.Variant;

public final class SupplierFactory implements Function0 {
    public final int kind;

    public SupplierFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Long.valueOf(SystemClock.elapsedRealtime());
            case 1:
                return new Variant(0);
            case 2:
                return new Variant(2);
            case 3:
                return new Variant(1);
            case 4:
                return new Variant(3);
            // Any kind above 4, or any negative kind, lands here and yields Variant(4).
            default:
                return new Variant(4);
        }
    }
}
