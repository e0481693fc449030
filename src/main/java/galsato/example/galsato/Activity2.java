/*
 * Collects a new record's name, interval, page address and XPath, and stores it through DBHelper.
 * The select button sends the typed address to XPath_selector under request code 100, and
 * onActivityResult fills the XPath and address fields from the returned extras. The save button
 * builds a DBHelper, passes the four field texts to Add_tape_to_SQL, shows a toast for the
 * returned code and closes the screen.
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

public class Activity2 extends AppCompatActivity implements View.OnClickListener  {
    Button button_save;
    Button button_select;

    EditText editText_Name;
    EditText editText_Time;
    EditText editText_HTML;
    EditText editText_XPathZ;

    /**
     * Both are created on each save click rather than in onCreate, so they stay null until the
     * first save.
     */
    DBHelper  dbHelper;
    SQLiteDatabase db;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2);

        editText_Name = findViewById(R.id.editTextName);
        editText_Time = findViewById(R.id.editTextTime);
        editText_HTML = findViewById(R.id.editTextHTML);
        editText_XPathZ = findViewById(R.id.editTextTextXPathZ);

        button_save = findViewById(R.id.buttonsave);
        button_select = findViewById(R.id.select_xpath);

        button_save.setOnClickListener(this);
        button_select.setOnClickListener(this);
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100, RESULT_OK and non-null data must all hold; a cancelled pick, any other
        // request code or null data goes to the toast in the else branch.
        if (requestCode==100 & resultCode==RESULT_OK & data!=null) {
            if (data.getStringExtra("XPath").equals("/html[1]")) { //If xpath doesn't have element or nothing selected
                Toast.makeText(this, "App not support /html[1] XPath ",  Toast.LENGTH_SHORT).show();
                Log.d("mLog", "html[1] xpath");

            }
            else {
                // substring(8) drops the first 8 characters, the length of /html[1]; for example
                // /html[1]/body[1]/div[2] is shown as /body[1]/div[2].
                editText_XPathZ.setText(data.getStringExtra("XPath").substring(8)); //genereted xpath
                editText_HTML.setText(data.getStringExtra("HTML_address")); //html address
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

                dbHelper = new DBHelper(this);
                db = dbHelper.getWritableDatabase();
                String name = editText_Name.getText().toString();
                String interval = editText_Time.getText().toString();
                String html = editText_HTML.getText().toString();
                String xpath = editText_XPathZ.getText().toString();
                // Result codes: 0 created, 1 interval under one minute, 2 interval not
                // parseable, 3 id limit reached; any other value shows no message.
                int x = dbHelper.Add_tape_to_SQL(db, name, interval, html, xpath);

                switch (x){
                    case 0:
                        Toast.makeText(this, "Create  "+name,  Toast.LENGTH_LONG).show();
                        break;

                    case 1:
                        Toast.makeText(this, "err Interval less 5 min",  Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(this, "Interval wrong format",  Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        Toast.makeText(this, "Max id, delete some last records  ",  Toast.LENGTH_LONG).show();
                        break;
                }

                // finish() runs whatever the code was, so the screen also closes after a rejected
                // interval and the typed values are gone.
                finish();
                break;

            case R.id.select_xpath:
                Intent intent = new Intent(this, XPath_selector.class);
                intent.putExtra("HTML", editText_HTML.getText().toString());
                // The request code 100 here must match the check in onActivityResult, or the
                // picked XPath is never applied.
                startActivityForResult(intent, 100);
                break;
        }
    }

}
