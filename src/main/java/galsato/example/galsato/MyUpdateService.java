/*
 * Keeps the widgets refreshing while any exist: a foreground service whose worker thread posts a
 * message to a main-thread Handler every 3000 ms, and the handler passes the "update_all_widgets"
 * action straight into a privately held MyProvider's onReceive. onCreate has to reach
 * startForeground soon after startForegroundService is called. onStartCommand interrupts any
 * earlier worker before starting a new one, so repeated starts settle on one loop once the old
 * thread sees its interrupt.
 */
package galsato.example.galsato;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class MyUpdateService extends Service {
    private Context context;


    Thread t;
    Thread t1;
    final int MSG_EMIT = 10;
    final int EMIT_PERIOD = 3000;
    private BroadcastReceiver receiver;
    final String UPDATE_ALL_WIDGETS_handler_mes = "update_all_widgets";
    private Intent updateIntent = new Intent();
    /**
     * One provider is created with the service and reused, so its cached DBHelper survives between
     * ticks.
     */
    private MyProvider provider = new MyProvider();
    /**
     * A Handler built without a looper binds to the thread constructing the service, which is the
     * main thread, so widget drawing runs there rather than on the worker thread.
     */
    final updateWidgetHandler h = new updateWidgetHandler();



    class updateWidgetHandler extends Handler {
        public void handleMessage(Message msg) {
                Log.d("updlog","MyUpdateService handle message");
                // The message content is ignored; every message causes a full redraw of all
                // widgets.
                context = getApplicationContext();
                updateIntent.setAction(UPDATE_ALL_WIDGETS_handler_mes);
                provider.onReceive(context, updateIntent);
            }
    }

    class RunThreadServiceUpdateWidget implements Runnable {
        int startId;

        public RunThreadServiceUpdateWidget(int startId) {
            this.startId = startId;
        }

        @Override
        public void run() {
            Thread currentThread = Thread.currentThread();
            // SystemClock.sleep does not throw on interrupt, it finishes the whole period, and the
            // loop test then exits, so stopping can lag by up to 3 s.
            while (!currentThread.isInterrupted()) {
                h.sendEmptyMessage(MSG_EMIT);
                SystemClock.sleep(EMIT_PERIOD);
            }

        }
    }


    public int onStartCommand(Intent intent, int flags, int startId) {
        RunThreadServiceUpdateWidget runnable = new RunThreadServiceUpdateWidget(startId);
        // Interrupting the previous worker keeps a second start from doubling the refresh rate.
        if (t != null) {
            t.interrupt();
        }
        t = new Thread(runnable);
        t.start();

        Log.d("updlog1", "MyUpdateService send empty message RTSUW $startid");

        // START_STICKY asks the system to recreate the service after killing it and call
        // onStartCommand again, which restarts the loop.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("updlog", "MyUpdateService starts");
        App.Set_activity_updated_before_widget(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing; IMPORTANCE_NONE with PRIORITY_MIN keeps the
        // mandatory notification out of the way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                notificationManager.getNotificationChannel("com.example.simpleapp") == null) {
            NotificationChannel channel = new NotificationChannel("com.example.simpleapp",
                    "My Background Service",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, "com.example.simpleapp")
                    .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("GalsaTo AutoUpdate Widget Service")
                    .setPriority(Notification.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        // A foreground notification id must be nonzero; 777 also identifies this notification for
        // later updates.
        startForeground(777, notification);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the loop, which ends after its current sleep.
        t.interrupt();
        Log.d("updlog", "MyUpdateService destroyed");
    }
}
