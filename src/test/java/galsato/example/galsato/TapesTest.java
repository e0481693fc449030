package galsato.example.galsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TapesTest {
    static final String FIRST = "/body[1]/p[1]/text()";
    private Pages pages;
    private String price, news;
    private DBHelper dbHelper;
    private SQLiteDatabase db;

    @Before
    public void servePages() throws Exception {
        pages = new Pages();
        price = pages.put("/price", "<p>42</p><p>EUR</p>");
        news = pages.put("/news", "<p>Rain</p>");
        dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        db = dbHelper.getWritableDatabase();
    }

    @After
    public void stopPages() {
        pages.close();
    }

    @Test
    public void addSavesTheFormFetchesTheValueAndListsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.button_plus).performClick();
        Intent toForm = shadowOf(main).getNextStartedActivity();
        Activity2 form = Robolectric.buildActivity(Activity2.class, toForm).setup().get();
        fill(form, "Price", "5", price, FIRST);
        form.findViewById(R.id.buttonsave).performClick();
        assertEquals("Create  Price", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        Pages.awaitFetches();
        shadowOf(main).receiveResult(toForm, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.my_listview);
        assertEquals(1, list.getChildCount());
        assertEquals("Price", text(list.getChildAt(0), R.id.tvDescr));
        assertEquals("42", text(list.getChildAt(0), R.id.tvPrice));
        itemSQL tape = Pages.tapes().get(0);
        assertEquals(5, tape.interval);
        assertEquals(price, tape.html);
        assertTrue(tape.box);
        controller.pause().stop();
    }

    @Test
    public void addRefusesAnIntervalBelowOneOrNotANumber() {
        String[][] cases = {{"0", "err Interval less 5 min"}, {"abc", "Interval wrong format"}};
        for (String[] refused : cases) {
            Activity2 form = Robolectric.buildActivity(Activity2.class).setup().get();
            fill(form, "Price", refused[0], price, FIRST);
            form.findViewById(R.id.buttonsave).performClick();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Pages.tapes().isEmpty());
    }

    @Test
    public void changeFromTheLongPressMenuStoresTheFormAndFetchesAgain() throws Exception {
        saveTwoTapes();
        Pages.awaitFetches();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        chooseFromLongPressMenu(main, 1, "Change");
        Intent toForm = shadowOf(main).getNextStartedActivity();
        Activity_change form = Robolectric.buildActivity(Activity_change.class, toForm).setup().get();
        assertEquals("News", field(form, R.id.editTextName));
        assertEquals("10", field(form, R.id.editTextTime));
        assertEquals(news, field(form, R.id.editTextHTML));
        assertEquals(FIRST, field(form, R.id.editTextTextXPathZ));

        fill(form, "Currency", "7", price, "/body[1]/p[2]/text()");
        form.findViewById(R.id.buttonsave).performClick();
        assertEquals("Currency is changed", ShadowToast.getTextOfLatestToast());
        Pages.awaitFetches();
        ArrayList<itemSQL> tapes = Pages.tapes();
        assertEquals("Price", tapes.get(0).name);
        assertEquals("42", tapes.get(0).Response);
        assertEquals("Currency", tapes.get(1).name);
        assertEquals(7, tapes.get(1).interval);
        assertEquals(price, tapes.get(1).html);
        assertEquals("EUR", tapes.get(1).Response);
        controller.pause().stop();
    }

    @Test
    public void deleteFromTheLongPressMenuRemovesOnlyThatRow() throws Exception {
        saveTwoTapes();
        Pages.awaitFetches();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        chooseFromLongPressMenu(main, 0, "Delete");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.my_listview);
        assertEquals(1, list.getChildCount());
        assertEquals("News", text(list.getChildAt(0), R.id.tvDescr));
        assertEquals(1, Pages.tapes().size());
        assertEquals("News", Pages.tapes().get(0).name);
        controller.pause().stop();
    }

    @Test
    public void switchOffStopsTheRefreshAndSwitchOnFetchesAgain() throws Exception {
        dbHelper.Add_tape_to_SQL(db, "Price", "1", price, FIRST);
        Pages.awaitFetches();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Switch onOff = controller.get().findViewById(R.id.my_listview).findViewById(R.id.switch2);
        onOff.performClick();
        assertFalse(Pages.tapes().get(0).box);

        pages.put("/price", "<p>43</p>");
        makeDue(Pages.tapes().get(0).id);
        DBHelper refresher = new DBHelper(RuntimeEnvironment.getApplication());
        refresher.Write_responses(refresher.getWritableDatabase());
        assertTrue(DBHelper.asyncTasks.isEmpty());
        assertEquals("42", Pages.tapes().get(0).Response);

        onOff.performClick();
        Pages.awaitFetches();
        assertTrue(Pages.tapes().get(0).box);
        assertEquals("43", Pages.tapes().get(0).Response);
        controller.pause().stop();
    }

    @Test
    public void refreshFetchesTheDueTapesAndRestartsTheirCountdown() throws Exception {
        saveTwoTapes();
        Pages.awaitFetches();
        itemSQL notDue = Pages.tapes().get(1);
        makeDue(Pages.tapes().get(0).id);
        pages.put("/price", "<p>43</p>");
        pages.put("/news", "<p>Sun</p>");
        long before = System.currentTimeMillis();

        DBHelper refresher = new DBHelper(RuntimeEnvironment.getApplication());
        refresher.Write_responses(refresher.getWritableDatabase());
        assertTrue(refresher.c2.isClosed());
        Pages.awaitFetches();
        ArrayList<itemSQL> tapes = Pages.tapes();
        assertEquals("43", tapes.get(0).Response);
        assertTrue(tapes.get(0).countdown >= before);
        assertEquals("Rain", tapes.get(1).Response);
        assertEquals(notDue.countdown, tapes.get(1).countdown);
    }

    @Test
    public void fetchKeepsEachTapesOwnValueOrTellsWhatWentWrong() throws Exception {
        String gone;
        try (Pages elsewhere = new Pages()) {
            gone = elsewhere.put("/gone", "");
        }
        saveTwoTapes();
        dbHelper.Add_tape_to_SQL(db, "Nothing", "5", price, "/body[1]/p[9]/text()");
        dbHelper.Add_tape_to_SQL(db, "Gone", "5", gone, FIRST);
        Pages.awaitFetches();
        ArrayList<itemSQL> tapes = Pages.tapes();
        assertEquals("42", tapes.get(0).Response);
        assertEquals("Rain", tapes.get(1).Response);
        assertEquals("", tapes.get(2).Response);
        assertEquals("Resource unavailable", tapes.get(3).Response);
    }

    private void saveTwoTapes() throws Exception {
        assertEquals(0, dbHelper.Add_tape_to_SQL(db, "Price", "5", price, FIRST));
        assertEquals(0, dbHelper.Add_tape_to_SQL(db, "News", "10", news, FIRST));
    }

    /** Moves the tape's countdown back past its interval. */
    private void makeDue(int id) {
        DBHelper writer = new DBHelper(RuntimeEnvironment.getApplication());
        writer.getWritableDatabase().execSQL("update DATA set countdown = 0 where _id = ?", new Object[]{id});
    }

    private static void chooseFromLongPressMenu(MainActivity main, int row, String choice) {
        ListView list = main.findViewById(R.id.my_listview);
        assertTrue(list.getChildAt(row).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (menu.getListView().getAdapter().getItem(i).toString().equals(choice)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + choice);
    }

    static void fill(Activity form, String name, String interval, String address, String xpath) {
        ((EditText) form.findViewById(R.id.editTextName)).setText(name);
        ((EditText) form.findViewById(R.id.editTextTime)).setText(interval);
        ((EditText) form.findViewById(R.id.editTextHTML)).setText(address);
        ((EditText) form.findViewById(R.id.editTextTextXPathZ)).setText(xpath);
    }

    static String field(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
