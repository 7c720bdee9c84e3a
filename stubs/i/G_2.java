// Stand-in for androidx's SerialExecutor (outside code): runs its tasks one after another on the
// executor it wraps; a() starts the next one.
package i;

import app.dispatch.DispatchRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class G_2 implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public G_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(new DispatchRunnable(this, 10, task));
        if (active == null) {
            a();
        }
    }

    public synchronized void a() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
