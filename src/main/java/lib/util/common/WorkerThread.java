/*
 * Starts the requested number of threads, all sharing one counter. Each thread decrements the
 * counter and posts onFinish to the main looper with this instance's index and the count it left.
 */
package lib.util.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs worker threads and reports, on the UI thread, each one that ends with the number still
 * running.
 */
public class WorkerThread {

    public interface Listener {
        void onFinish(int _index, int _threadCount);
    }

    private final Listener listener;
    private final int index;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WorkerThread(Listener _listener, int _index) {
        listener = _listener;
        index = _index;
    }

    public void execute(int _threads) {
        AtomicInteger Running = new AtomicInteger(_threads);
        for (int i = 0; i < _threads; i++) {
            new Thread(() -> {
                // Each thread keeps its own decremented value, so the one that reaches 0 reports
                // 0, though the posts may arrive out of that order.
                int Left = Running.decrementAndGet();
                handler.post(() -> listener.onFinish(index, Left));
            }).start();
        }
    }
}
