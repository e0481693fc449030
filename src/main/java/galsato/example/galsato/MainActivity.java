/*
 * Main screen that lists every stored entry through BoxAdapter, with a banner ad. onCreate reads
 * all rows once, closes the database and builds a Handler on the main looper that refreshes the
 * adapter. onStart then starts a thread that calls boxAdapter.Updatinglist every 3000 ms and
 * messages that Handler, and onStop interrupts it. The plus and info buttons open Activity2 and
 * Info. The context menu deletes a row or opens Activity_change for it. Any return from a child
 * activity reloads the list from the database.
 */
package galsato.example.galsato;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    DBHelper dbHelper;
    BoxAdapter boxAdapter;
    SQLiteDatabase database,database2,database3;
    Button btn_plus, btn_info;
    ListView lvMain;
    ArrayList<itemSQL> itemSQLs2 = new ArrayList<>();
    ArrayList<itemSQL> itemSQLs3 = new ArrayList<>();
    App app;
    /**
     * Period of the refresh loop in onStart, in milliseconds.
     */
    final int EMIT_PERIOD = 3000;
    Thread t;
    public static Handler BoxAdapter_Updater;
    public static Handler BoxAdapter_Widget_Updater;
    ArrayList<itemSQL> itemSQLsdeleted = new ArrayList<>();





    private static final int CM_CHANGE_ID = 1;
    private static final int CM_DELETE_ID = 2;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        App.setContext(this);
        dbHelper = new DBHelper(this);
        database = dbHelper.getWritableDatabase();
        // set_main_activity_started is static, so this flag is shared with every DBHelper user in
        // the process. onStop sets it back to false.
        dbHelper.set_main_activity_started(true);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // кнопка плюс
        btn_plus = findViewById(R.id.button_plus);
        btn_plus.setOnClickListener(this);
        // кнопка info
        btn_info = findViewById(R.id.button_info);
        btn_info.setOnClickListener(this);


        // находим список
        lvMain = findViewById(R.id.my_listview);



        // All rows are loaded into memory here, so the database can be closed before the adapter
        // is built.
        itemSQLs2 = dbHelper.Read_tapes_from_SQL(database);
        database.close();
        boxAdapter = new BoxAdapter(this, itemSQLs2);


            // In onCreate, Looper.myLooper() is the main looper, so handleMessage runs on the UI
            // thread, where the adapter may be notified. msg.what is not checked, so any message,
            // such as the 9 sent from onStart's thread, triggers a refresh.
            BoxAdapter_Updater = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    boxAdapter.notifyDataSetChanged();
                }
            };

        BoxAdapter_Widget_Updater = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
            }
        };

        // устанавливаем адаптер
        lvMain.setAdapter(boxAdapter);

        // добавляем контекстное меню к списку
        registerForContextMenu(lvMain);

        Toast.makeText(this, "All updated", Toast.LENGTH_SHORT).show();

    }
    // создание контекстного меню


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.add(0, CM_CHANGE_ID, 0, R.string.change_record);
        menu.add(0, CM_DELETE_ID, 0, R.string.delete_record);
    }

    // обработка нажатия на пункт контекстного меню
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        dbHelper = new DBHelper(this);
        database2 = dbHelper.getWritableDatabase();
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // acmi.id equals clicked position in list view

        itemSQLs3 = dbHelper.Read_tapes_from_SQL(database2);
        // acmi.id is used as a position in a freshly read list, which assumes the table order
        // matches the rows shown. A row's _id can differ from its position: with ids 1, 3 and 7,
        // position 2 gives id 7.
        itemSQL itemSQLrec = itemSQLs3.get(safeLongToInt(acmi.id));

        int i = itemSQLrec.id;

        switch (item.getItemId()) {
            case CM_DELETE_ID:
                // получаем по id пункта из пункт меню
                dbHelper.delRec(database2, i);

                itemSQLs3 = dbHelper.Read_tapes_from_SQL(database2);

                boxAdapter = new BoxAdapter(this, itemSQLs3);
                lvMain.setAdapter(boxAdapter);
                boxAdapter.notifyDataSetChanged();

                break;

            case CM_CHANGE_ID:

                Intent intent = new Intent(this, Activity_change.class);
                intent.putExtra("ID_tape", i);
                // startActivityForResult returns at once, so the reload below shows the list
                // before any edit. Edits appear through the reload in onActivityResult.
                startActivityForResult(intent, 1);

                itemSQLs3 = dbHelper.Read_tapes_from_SQL(database2);

                boxAdapter = new BoxAdapter(this, itemSQLs3);
                lvMain.setAdapter(boxAdapter);
                boxAdapter.notifyDataSetChanged();
                break;

        }
        database2.close();
        return super.onContextItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Every child activity is started with request code 1, and onActivityResult ignores
            // both codes. Returning from any of them, even by cancelling, therefore reloads the
            // list.
            case R.id.button_plus:
                Intent intent2 = new Intent(this, Activity2.class);
                startActivityForResult(intent2, 1);
                break;

            case R.id.button_info:
                Intent intent3 = new Intent(this, Info.class);
                startActivityForResult(intent3, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new helper owns a new list, so the adapter gets a list not shared with lists read
        // earlier.
        dbHelper = new DBHelper(this);

        lvMain = findViewById(R.id.my_listview);

        database3 = dbHelper.getWritableDatabase();
        itemSQLsdeleted = dbHelper.Read_tapes_from_SQL(database3);
        boxAdapter = new BoxAdapter(this, itemSQLsdeleted);
        lvMain.setAdapter(boxAdapter);
        boxAdapter.notifyDataSetChanged();

        database3.close();

    }

    /**
     * Narrows a long to int only when it fits. 5L gives 5, while 2147483648L throws
     * IllegalArgumentException instead of wrapping to -2147483648.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new thread is created on each onStart and interrupted in onStop. SystemClock.sleep
        // does not throw when interrupted but keeps the interrupt flag set. The loop therefore
        // ends at its next check, up to 3000 ms after onStop.
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread thisThread = Thread.currentThread();
                while (!thisThread.isInterrupted()) {
                    // Updatinglist runs on this background thread. The adapter refresh itself is
                    // left to the UI-thread Handler.
                    boxAdapter.Updatinglist();
                    BoxAdapter_Updater.sendEmptyMessage(9);
                    Log.d("broadct_WA", "MyUpdateMainMenu thread starts");
                    SystemClock.sleep(EMIT_PERIOD);
                }
            }
        });
        t.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dbHelper.set_main_activity_started(false);
        t.interrupt();
        Log.d("broadct_WA", "MyUpdateMainMenu thread interrupted");
    }
}
