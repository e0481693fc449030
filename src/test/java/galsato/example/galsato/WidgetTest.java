package galsato.example.galsato;

import static galsato.example.galsato.TapesTest.FIRST;
import static galsato.example.galsato.TapesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Test
    public void updateShowsTheTimeTheListFromMyServiceAndWiresMenuAndUpdate() throws Exception {
        DBHelper dbHelper = new DBHelper(app);
        dbHelper.Add_tape_to_SQL(dbHelper.getWritableDatabase(), "Price", "5", "", FIRST);
        Pages.awaitFetches();
        int id = shadowOf(widgets).createWidget(MyProvider.class, R.layout.widget);
        View widget = shadowOf(widgets).getViewFor(id);
        assertTrue(text(widget, R.id.tvUpdate).matches("\\d\\d:\\d\\d:\\d\\d"));

        // Robolectric's own widget view takes no remote adapter, so the widget's views are applied
        // in a host view, as the home screen does.
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.setAppWidget(id, widgets.getAppWidgetInfo(id));
        MyProvider provider = (MyProvider) shadowOf(widgets).getAppWidgetProviderFor(id);
        ListView list = provider.rv.apply(app, host).findViewById(R.id.lvList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Price", text(list.getAdapter().getView(0, null, list), R.id.tvItemName));

        widget.findViewById(R.id.buttonMenu).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget.findViewById(R.id.buttonUpdate).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(MyProvider.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void theListShowsEnabledTapesWithTheirValueOrWhatWentWrong() throws Exception {
        try (Pages pages = new Pages()) {
            String price = pages.put("/price", "<p>42</p>");
            DBHelper dbHelper = new DBHelper(app);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.Add_tape_to_SQL(db, "Price", "5", price, FIRST);
            dbHelper.Add_tape_to_SQL(db, "Off", "5", price, FIRST);
            dbHelper.Add_tape_to_SQL(db, "No XPath", "5", price, "");
            dbHelper.Add_tape_to_SQL(db, "Gone", "5", "", FIRST);
            itemSQL off = dbHelper.Read_tapes_from_SQL(db).get(1);
            dbHelper.Checkbox_Update_tape_to_SQL(db, off.id, false, off.name, "5", off.html, off.XPath);
            Pages.awaitFetches();

            Intent intent = new Intent(app, MyService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
            RemoteViewsService.RemoteViewsFactory factory =
                    Robolectric.buildService(MyService.class, intent).create().get().onGetViewFactory(intent);
            factory.onCreate();
            factory.onDataSetChanged();
            assertEquals(3, factory.getCount());
            String[][] rows = {{"Price", "42"}, {"No XPath", "Err. " + price}, {"Gone", "Res.un."}};
            for (int i = 0; i < rows.length; i++) {
                View row = factory.getViewAt(i).apply(app, new FrameLayout(app));
                assertEquals(rows[i][0], text(row, R.id.tvItemName));
                assertEquals(rows[i][1], text(row, R.id.tvItemXPath));
            }
            assertFalse(((MyFactory) factory).database.isOpen());
        }
    }

    @Test
    public void enablingStartsTheForegroundServiceThatUpdatesEveryWidgetUntilDisabled() throws Exception {
        int id = 7;
        shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, MyProvider.class));
        new MyProvider().onEnabled(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyUpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<MyUpdateService> service =
                Robolectric.buildService(MyUpdateService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals("GalsaTo AutoUpdate Widget Service", notification.extras.getString(Notification.EXTRA_TITLE));

        String firstTime = awaitUpdateTime(id, null);
        long first = System.currentTimeMillis();
        awaitUpdateTime(id, firstTime);
        assertTrue(System.currentTimeMillis() - first >= 2500);

        new MyProvider().onDisabled(app);
        assertEquals(MyUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        String lastTime = awaitUpdateTime(id, null);
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lastTime, text(shadowOf(widgets).getViewFor(id), R.id.tvUpdate));
    }

    /** Waits up to 10 s for the widget to show an update time other than before. */
    private String awaitUpdateTime(int id, String before) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View widget = shadowOf(widgets).getViewFor(id);
            if (widget != null && !text(widget, R.id.tvUpdate).equals(before)) {
                return text(widget, R.id.tvUpdate);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the widget was not updated");
    }
}
