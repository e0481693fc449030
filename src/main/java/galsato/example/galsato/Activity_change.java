/*
 * Edits one stored record chosen by the ID_tape intent extra. onCreate opens the database, loads
 * that record with Read_single_tape_from_SQL and prefills the four fields. The XPath picker round
 * trip through XPath_selector and request code 100 works as on the create screen. Saving reads
 * ID_tape again and passes it with the current field texts to Update_tape_to_SQL, then shows a
 * toast for the result and closes.
 */
package galsato.example.galsato;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Activity_change extends AppCompatActivity implements View.OnClickListener{

    Button button_save;
    Button button_select;

    EditText editText_Name;
    EditText editText_Time;
    EditText editText_HTML;
    EditText editText_XPathZ;

    DBHelper   dbHelper;
    SQLiteDatabase db;

    /**
     * Holds the record loaded in onCreate; it is only read to prefill the fields, and saving uses
     * the field texts instead.
     */
    itemSQL itemSQL1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change);

        dbHelper = new DBHelper(this);
        db = dbHelper.getWritableDatabase();

        editText_Name = findViewById(R.id.editTextName);
        editText_Time = findViewById(R.id.editTextTime);
        editText_HTML = findViewById(R.id.editTextHTML);
        editText_XPathZ = findViewById(R.id.editTextTextXPathZ);

        button_save = findViewById(R.id.buttonsave);
        button_select = findViewById(R.id.select_xpath);

        button_save.setOnClickListener(this);
        button_select.setOnClickListener(this);

        // 99999 is the fallback when the extra is absent; the same key and fallback are read again
        // at save time, so the loaded record and the updated one share one id.
        int id_Extra = getIntent().getIntExtra("ID_tape", 99999); //read ID
        Log.d("mLog", "ID_tape " + id_Extra);

        itemSQL1 = dbHelper.Read_single_tape_from_SQL(db, id_Extra);

        editText_Name.setText(itemSQL1.name);
        // The stored interval is an int, so it is turned back into text, e.g. 15 becomes "15", and
        // saving unchanged fields sends that same text back.
        editText_Time.setText(Integer.toString(itemSQL1.interval));
        editText_HTML.setText(itemSQL1.html);
        editText_XPathZ.setText(itemSQL1.XPath);
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100, RESULT_OK and non-null data must all hold; otherwise the else branch
        // toasts, including when the picker is cancelled.
        if (requestCode==100 & resultCode==RESULT_OK & data!=null) {
            if (data.getStringExtra("XPath").equals("/html[1]")) {
                Toast.makeText(this, "App not support /html[1] XPath ",  Toast.LENGTH_SHORT).show();
                Log.d("mLog", "html[1] xpath");

            }
            else {
                // Drops the 8-character /html[1] prefix, e.g. /html[1]/div[1] becomes /div[1].
                editText_XPathZ.setText(data.getStringExtra("XPath").substring(8));
                editText_HTML.setText(data.getStringExtra("HTML_address"));
                Log.d("mLog", "change xpath");
            }
        }

        else {
            Toast.makeText(this, "Element wasn't selected",  Toast.LENGTH_LONG).show();
            Log.d("mLog", requestCode + "  " + resultCode + "   " + data);
        }
    }

    public void onClick(View view) {
        switch (view.getId()){

            case R.id.buttonsave:
                // A new DBHelper replaces the one from onCreate, and the update uses its own
                // writable database rather than the db field.
                dbHelper = new DBHelper(this);

                int Extra = getIntent().getIntExtra("ID_tape", 99999); //read ID

                SQLiteDatabase writableDb = dbHelper.getWritableDatabase();

                String name = editText_Name.getText().toString();
                String interval = editText_Time.getText().toString();
                String html = editText_HTML.getText().toString();
                String xpath = editText_XPathZ.getText().toString();
                // Result codes: 0 updated, 1 interval under one minute, 2 interval not
                // parseable; other values show nothing.
                int x = dbHelper.Update_tape_to_SQL(writableDb, Extra, name, interval, html, xpath);

                switch (x){
                    case 0:
                        Toast.makeText(this, name+ " is changed",  Toast.LENGTH_LONG).show();
                        break;

                    case 1:
                        Toast.makeText(this, "err Interval less 5 min",  Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(this, "Interval wrong format",  Toast.LENGTH_LONG).show();
                        break;
                }

                // The screen closes after any result, including a rejected interval.
                finish();
                break;

            case R.id.select_xpath:
                Intent intent = new Intent(this, XPath_selector.class);
                intent.putExtra("HTML", editText_HTML.getText().toString());
                startActivityForResult(intent, 100);
                break;
        }
    }
}
