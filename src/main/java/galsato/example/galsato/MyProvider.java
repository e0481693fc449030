/*
 * Renders the home-screen widget: a refresh stamps the current time, binds the list to MyService,
 * and wires a menu button to MainActivity and an update button back to this provider. Both
 * onUpdate and the custom "update_all_widgets" action end in updateWidget, which first runs
 * DBHelper.Write_responses on a writable database. A static DBHelper.has_new_data flag, shared
 * with DBHelper, decides whether list rows are told to reload. onEnabled and onDisabled start and
 * stop MyUpdateService, which feeds the custom action into onReceive on a timer.
 */
package galsato.example.galsato;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MyProvider extends AppWidgetProvider {

    /**
     * rv and the intent fields are overwritten on every updateWidget call, so they hold only the
     * objects built for the most recent widget.
     */
    RemoteViews rv;
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    Intent configIntent;
    PendingIntent pIntent;


    /**
     * Created once per provider instance and then reused; the system makes a fresh provider for
     * each broadcast, while MyUpdateService keeps one instance, so its helper lives across timer
     * ticks.
     */
    DBHelper dbHelper;
    SQLiteDatabase database;
    Intent updateIntent;
    PendingIntent upd1Intent;
    /**
     * Must equal the action string MyUpdateService sets before calling onReceive, or timer ticks
     * redraw nothing.
     */
    final String UPDATE_ALL_WIDGETS = "update_all_widgets";

    String debugMessage;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // App receives the context before any widget is drawn; the null check only records a note
        // in debugMessage and does not stop the loop.
        App.setContext(context);
        if ( App.getContext() == null) {debugMessage = "context eq null";}
        for (int widgetID : appWidgetIds) {
                updateWidget(context, appWidgetManager, widgetID);
        }

    }

    // обновление виджета
    void updateWidget(Context context, AppWidgetManager appWidgetManager,
                      int widgetID) {
        Log.d("broadct_WA", "update_widget");



        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
            }


        // Write_responses runs before the views are built, so whatever it writes is in place
        // before the list is bound below.
        database = dbHelper.getWritableDatabase();
        dbHelper.Write_responses(database);
        // готовим RemoteViews
        rv = new RemoteViews(context.getPackageName(), R.layout.widget);

        setUpdateTV(rv);
        setList(rv, context, widgetID);

        // Настраиваем Pending Intents

        configIntent = new Intent(context, MainActivity.class);
        configIntent.setAction(appWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        configIntent.putExtra(appWidgetManager.EXTRA_APPWIDGET_IDS, widgetID);

        // Using widgetID as request code gives each widget its own PendingIntent; with one shared
        // code FLAG_UPDATE_CURRENT would let the last widget's extras replace the others'.
        pIntent = PendingIntent.getActivity(context, widgetID,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.buttonMenu, pIntent);
        // Настраиваем обновления по собственной кнопке

        updateIntent = new Intent(context, MyProvider.class);
        updateIntent.setAction(appWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Carries only this widget's id, so tapping update refreshes this one instance through the
        // normal onUpdate path.
        updateIntent.putExtra(appWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetID });
        upd1Intent = PendingIntent.getBroadcast(context,
               widgetID, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.buttonUpdate, upd1Intent);

        // Обновляем виджет

        appWidgetManager.updateAppWidget(widgetID, rv);
        // The flag is static and cleared after the first notify, so when three widgets are updated
        // in one pass, the first call reloads list data for all three and the other two skip this
        // block.
        if (DBHelper.has_new_data)
        {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, MyProvider.class)), R.id.lvList);
            DBHelper.has_new_data = false;
        }
    }

    /**
     * Shows when this refresh happened, for example 14:05:09, using the shared HH:mm:ss pattern.
     */
    void setUpdateTV(RemoteViews rv) {
        rv.setTextViewText(R.id.tvUpdate, sdf.format(new Date(System
                .currentTimeMillis())));
        }

    // настройка списка

    void setList(RemoteViews rv, Context context, int widgetID) {

        Log.d("updlog", "setlist");
        // The widget id travels in the intent MyService receives, so the list factory is bound per
        // widget.
        Intent adapter = new Intent(context, MyService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        rv.setRemoteAdapter(R.id.lvList, adapter);


    }

    // настройка контекстного списка
    void setListClick(RemoteViews rv, Context context, int widgetID) {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches standard widget actions such as update to onUpdate; the custom action
        // is checked afterwards.
        super.onReceive(context, intent);

        Log.d("updlog","onReceive " + intent.getAction());
        if (intent.getAction().equalsIgnoreCase(UPDATE_ALL_WIDGETS)) {
            // Looks up every placed instance of this provider, so one tick redraws all of them.
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
            for (int appWidgetID : ids) {
                updateWidget(context, appWidgetManager, appWidgetID);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("updlog","onEnabled1");
        // From Android O a service started from the background must run in the foreground;
        // MyUpdateService calls startForeground in its onCreate to meet that requirement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //** Gọi dịch vụ như thế này để foreground services làm việc thành công, vì hệ thống android O yêu cầu
            context.startForegroundService(new Intent(context, MyUpdateService.class));
        } else {
            //** Pre-O behavior.
            context.startService(new Intent(context, MyUpdateService.class));
        }
    }

    @Override
    public void onDisabled(Context context) {
       super.onDisabled(context);
        Intent intent = new Intent(context, MyProvider.class);
        intent.setAction(UPDATE_ALL_WIDGETS);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

        // onDisabled runs when the last widget instance is removed; stopping the service ends the
        // refresh timer.
        context.stopService(new Intent(context, MyUpdateService.class));

        Log.d("updlog","onDisabled");


    }
    void ErrorMessToTime(RemoteViews rv, Context context, int widgetID) {
        rv.setTextViewText(R.id.tvUpdate, "Service was killed " );

    }

}
