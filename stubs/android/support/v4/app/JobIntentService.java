// Stand-in for the support library's JobIntentService: a started service whose one worker thread hands each
// intent to onHandleWork and stops the service when its queue is empty.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayDeque;

public abstract class JobIntentService extends Service {
    private final ArrayDeque<Intent> queue = new ArrayDeque<>();
    private Thread worker;

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (queue) {
            queue.add(intent);
            if (worker == null) {
                worker = new Thread(this::work, getClass().getSimpleName());
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void work() {
        while (true) {
            Intent intent;
            synchronized (queue) {
                intent = queue.poll();
                if (intent == null) {
                    worker = null;
                    stopSelf();
                    return;
                }
            }
            onHandleWork(intent);
        }
    }
}
