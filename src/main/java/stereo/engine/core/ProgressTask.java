/*
 * A new thread posts the updates to the main looper in loop order, so for n = 3 the listener sees
 * 1, 1, 1, then 0. An n of 0 or less yields only the 0.
 */
package stereo.engine.core;

import android.os.Handler;
import android.os.Looper;

/**
 *
 *  作成中プログレス
 *  別スレッドから UI スレッドへ 1 (作成中) を n 回、最後に 0 (完了) を通知する。
 *
 */
public class ProgressTask {

    public interface Listener
    {
        /**
         * A no-op default, so implementers need not override it.
         */
        default void onProgress( int status, int result ) {}
    }

    private final Listener listener;
    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProgressTask( Listener listener, int id )
    {
        this.listener = listener;
        this.id = id;
    }

    public void start( int n )
    {
        new Thread(() -> {
            for( int i = 0; i < n; i++ )
                handler.post(() -> listener.onProgress(id, 1));
            handler.post(() -> listener.onProgress(id, 0));
        }).start();
    }
}
