package galsato.example.galsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsSavedTapesWithTheirSwitches() throws Exception {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        assertEquals(0, dbHelper.Add_tape_to_SQL(db, "Price", "5", "", "/body[1]/p[1]"));
        assertEquals(0, dbHelper.Add_tape_to_SQL(db, "News", "10", "", "/body[1]/p[2]"));
        itemSQL news = dbHelper.Read_tapes_from_SQL(db).get(1);
        dbHelper.Checkbox_Update_tape_to_SQL(db, news.id, false, news.name, "10", news.html, news.XPath);
        Pages.awaitFetches();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.my_listview);
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "Price", true);
        assertRow(list.getChildAt(1), "News", false);
        controller.pause().stop();
    }

    private static void assertRow(View row, String name, boolean on) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tvDescr)).getText().toString());
        assertEquals(on, ((Switch) row.findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void plusOpensTheFormAndInfoOpensLinksWithBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.button_plus).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity2.class.getName(), form.getComponent().getClassName());
        Activity2 activity2 = Robolectric.buildActivity(Activity2.class, form).setup().get();
        assertTrue(activity2.findViewById(R.id.buttonsave).isShown());

        main.findViewById(R.id.button_info).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Info.class.getName(), info.getComponent().getClassName());
        Info infoScreen = Robolectric.buildActivity(Info.class, info).setup().get();
        CharSequence text = ((TextView) infoScreen.findViewById(R.id.textView2)).getText();
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length);
        assertFalse(infoScreen.isFinishing());
        infoScreen.findViewById(R.id.button_back).performClick();
        assertTrue(infoScreen.isFinishing());
        controller.pause().stop();
    }
}
