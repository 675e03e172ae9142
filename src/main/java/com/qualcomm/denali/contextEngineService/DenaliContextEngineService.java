package com.qualcomm.denali.contextEngineService;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.fenrirel.util.AppUtils;
import com.qualcomm.denali.cxsinterface.ContextEngineSignalInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Hosts one worker thread named "Denali" with its own looper. Plugin commands are queued to that
 * thread as runnables, so all task work runs on a single thread.
 */
public class DenaliContextEngineService extends Service implements Runnable {
    public final static com.ralrelix.logging.Logger privateLogger = AppUtils.newTraceLogger(DenaliContextEngineService.class.getName());
    Context context;
    DenaliContextEngineTask task;
    private Looper looper;
    private boolean ready;
    private Handler handler;
    /**
     * Keyed by full class name. Registering the same name again replaces the earlier plugin.
     */
    private final HashMap<String, DenaliContextEnginePlugin> plugins = new HashMap<String, DenaliContextEnginePlugin>();
    private final LocalBinder binder = new LocalBinder();

    public void registerPlugin(String fullClassName, DenaliContextEnginePlugin plugin)
    {
        plugins.put(fullClassName, plugin);
    }

    public void unregisterPlugin(String fullClassName)
    {
        plugins.remove(fullClassName);
    }

    public DenaliContextEnginePlugin getPlugin(String fullClassName)
    {
        return plugins.get(fullClassName);
    }

    @Override
    public void onCreate() {
        context = this;
        // Id 0 would only leave foreground: a foreground service needs another id and a notification.
        startForeground(1, new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync).build());
        startLooper();
    }

    /**
     * Runs the engine in the caller's process without the system starting the service. The
     * application context is kept so it outlives the caller's context.
     */
    public LocalBinder startWithoutService(Context context)
    {
        this.context = context.getApplicationContext();
        startLooper();
        return binder;
    }

    @Override
    public void onDestroy() {
        stopLooper();
        if (task != null) {
            task.Stop();
            stopForeground(false);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if(task != null) {
            task.OnLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //just leave the service running.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    /**
     * Starts a message looper on a new thread.
     */
    public synchronized void startLooper() {
        // Once the looper exists, further calls start no second thread.
        if (looper == null) {
            new Thread(this, "Denali").start();
        }
    }

    /**
     * Stops the message looper created by {@link #startLooper()}.
     */
    public synchronized void stopLooper() {
        if (looper != null) {
            looper.quit();
            handler = null;
        }
    }

    /**
     * WARNING: DO NOT CALL
     * Internal use only. Public access is necessary for implementation (Runnable).
     */
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        // Message 1 creates and starts the task. Message 2 runs msg.obj as a Runnable on this
        // thread.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        //start the task - first message after the looper starts
                        task = new DenaliContextEngineTask();
                        task.Start(DenaliContextEngineService.this, context);
                        // Blocked callers are woken only after Start has returned, so queued work
                        // sees a started task.
                        markReady();
                        break;
                    case 2:
                        //message from the outside to execute the runnable (msg.obj)
                        Runnable runMe = (Runnable) msg.obj;
                        runMe.run();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // This is queued before loop() begins, so the task exists before any runnable can run.
        // Posting runnables waits for ready.
        handler.sendEmptyMessage(1);
        Looper.loop();
    }

    /**
     * Blocks the caller until message 1 has been handled. If interrupted, it returns early with
     * ready possibly still false and the interrupt flag set.
     */
    private synchronized void waitUntilReady() {
        try {
            while(!ready) {
                wait();
            }
        } catch (InterruptedException e) {
            //Restore the interrupted status
            Thread.currentThread().interrupt();
        }
    }

    final synchronized void markReady() {
        ready = true;
        notifyAll();
    }

    public void enablePlugins(final List<String> ids)
    {
        waitUntilReady();

        runOnDenaliThread(new Runnable() { public final void run() { task.enablePlugins(ids); } });
    }

    public void disablePlugins(final List<String> ids)
    {
        waitUntilReady();

        runOnDenaliThread(new Runnable() { public final void run() { task.disablePlugins(ids); } });
    }

    public void disablePluginsAndDropDatabase(final List<String> ids)
    {
        waitUntilReady();

        runOnDenaliThread(new Runnable() { public final void run() { task.disablePluginsAndDropDatabase(ids); } });
    }

    /**
     * The emitter is told of every data update of the engine's components.
     */
    public void setSignalEmitter(final ContextEngineSignalInterface emitter)
    {
        runOnDenaliThread(new Runnable() { public final void run() { task.setSignalEmitter(emitter); } });
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Returns once the message is queued; runMe runs later on the Denali thread. Calling this from
     * the Denali thread before ready blocks that thread, which must stay free to handle message 1.
     */
    public void runOnDenaliThread(Runnable runMe)
    {
        waitUntilReady();

        Message message = handler.obtainMessage(2);
        message.obj = runMe;
        handler.sendMessage(message);
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        private DenaliContextEngineService service;

        public LocalBinder()
        {
            this.service = DenaliContextEngineService.this;
        }

        public DenaliContextEngineService getService() {
            // Return this service instance so clients can call public methods
            return service;
        }
    }
}
