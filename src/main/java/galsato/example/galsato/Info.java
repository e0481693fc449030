/*
 * Shows a screen whose text has tappable links and closes when its back button is pressed.
 */
package galsato.example.galsato;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Info extends AppCompatActivity implements View.OnClickListener {
    TextView textView;
    Button btn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        textView = findViewById(R.id.textView2);
        // LinkMovementMethod lets link spans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        btn_back = findViewById(R.id.button_back);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click returns to the caller.
        finish();
    }
}
