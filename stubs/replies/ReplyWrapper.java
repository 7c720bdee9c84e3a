// Stand-in for the webview plugin's no-op reply callback (outside code): keeps the last result.
package replies;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReplyWrapper implements Function1 {
    public final int kind;
    public Object result;

    public ReplyWrapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object result) {
        this.result = result;
        return Unit.INSTANCE;
    }
}
