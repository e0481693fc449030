/*
 * Lets the user pick an element on a web page and returns its XPath and page address to the caller
 * as an activity result. Progress is kept in static fields shared with WebViewClient: stage 1
 * loads the page and enables next once it finishes, stage 2 injects the selector script so clicks
 * yield an XPath through the AndroidFunction interface, and stage 3 loads a blank page that shows
 * the captured markup as a tree scrolled to that XPath. Buttons set
 * WebViewClient.AFTER_PAGE_LOAD_CASE before each load, and the WebViewClient callbacks then update
 * title and buttons through the static methods here.
 */
package galsato.example.galsato;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class XPath_selector extends AppCompatActivity implements View.OnClickListener{

    private WebView webView;
    public WebViewClient WVClient;
    public static JS_Java_WebViewClient JS_WV_Client;
    /**
     * Positions follow button_visibility_setter's list: empty, next, next2, finish, prev, prev2,
     * prev3; 1 means visible, anything else invisible.
     */
    int[] _Visibility_buttons = { 0,0,0,0,0,0,0};
    /**
     * Captured when the title switches to "Wait...".
     */
    public static String original_title;
    /**
     * 1 while choosing the page, 2 while picking an element, 3 in the tree view; Update_but_access
     * acts on 1 and 2, onBackPressed checks for 3.
     */
    public static int button_next_block_stage;
    /**
     * Selects the toolbar title: 0 "Wait...", 1 "Select page", 2 "Pick element", 3 "Choose node".
     */
    public static int is_waiting_stage;
    /**
     * Static so WebViewClient can reach them; they point at the views of the most recently created
     * activity.
     */
    public static Button button_prev3;
    public static Button button_prev2;
    public static Button button_prev;
    public static Button button_next;
    public static Button button_next2;
    public static Button button_finish;
    public static Button button_empty;
    private static Toolbar toolbar;
    public static boolean active_next_but;
    public static String HTML;
    public static String default_xpath="default_xpath";
    String HTML_address = "file:///android_asset/test.html";
    int connect_timeout = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xpath_select_activity);
        // The "HTML" extra replaces the default asset address and is what gets checked and loaded.
        HTML_address = getIntent().getStringExtra("HTML");

        toolbar =  findViewById(R.id.toolbar);

        button_prev = findViewById(R.id.buttonprev);
        button_prev.setOnClickListener(this);

        button_next = findViewById(R.id.buttonnext);
        button_next.setOnClickListener(this);
        button_next.setClickable(false);

        button_prev2 = findViewById(R.id.buttonprev2);
        button_prev2.setOnClickListener(this);

        button_next2 = findViewById(R.id.buttonnext2);
        button_next2.setOnClickListener(this);
        button_next2.setClickable(false);

        button_prev3 = findViewById(R.id.buttonprev3);
        button_prev3.setOnClickListener(this);

        button_finish = findViewById(R.id.buttonfinish);
        button_finish.setOnClickListener(this);

        button_empty = findViewById(R.id.buttonempty);
        button_empty.setClickable(false);



        // Running the title update at waiting stage 0 saves the layout's title and shows "Wait..."
        // before stage 1 begins.
        button_next_block_stage = 0;
        is_waiting_stage = 0;
        Toolbar_title_text_updater();

        // Starts with the placeholder and prev visible, and the first page load ends in case 0.
        _Visibility_buttons = new int[] { 1,0,0,0,1,0,0};
        button_visibility_setter(_Visibility_buttons);
        button_next_block_stage = 1;
        active_next_but = false;
        WebViewClient.AFTER_PAGE_LOAD_CASE = 0;

        webView = findViewById(R.id.webview);
        WVClient= new WebViewClient(this);
        WebViewClient.AFTER_PAGE_LOAD_CASE = 0;
        webView.setWebViewClient(WVClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        JS_WV_Client = new JS_Java_WebViewClient(webView);
        // The name must match the AndroidFunction object the injected scripts call, such as
        // Webview_content_loaded in Enable_TreeView.
        webView.addJavascriptInterface(JS_WV_Client, "AndroidFunction");
        // Reachability is checked before any page load; Callback_class gets the address and the
        // result.
        WV_load_URL(new Callback_class(),this,webView,HTML_address );
    }

    public interface Callback {
        void callback(WebView webView, String url, Boolean is_bad_url);
    }
    /**
     * The request runs on its own thread because network access on the main thread is refused, but
     * join makes onCreate wait, for up to the 10 s connect plus 10 s read timeouts.
     */
    private void WV_load_URL(Callback callback, Context context, WebView webView, String HTML_address) {
        Log.d("HTML", "Start long request");

        class Runner implements Runnable{
            /**
             * Starts as true, so an interrupted join reports the address as bad.
             */
            public volatile Boolean is_bad_url = true;

            @Override
            public void run() {
                is_bad_url = !isOnline(XPath_selector.this);
            }
            public Boolean get_is_bad_url() {
                return is_bad_url;
            }
        }
        Runner runner = new Runner() ;
        Thread t1 = new Thread(runner);
        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The callback runs whatever the result; the toast only adds a message when the address is
        // bad.
        callback.callback(webView, HTML_address,runner.get_is_bad_url());
        if (runner.get_is_bad_url()) {
            Toast.makeText(this, "Bad url!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // In stage 3 the WebView shows the blank tree page, so back leaves the activity instead of
        // stepping through WebView history.
        if (button_next_block_stage != 3) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }

    }


    public void button_visibility_setter(int[] a ) {
        ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(button_empty);
        buttons.add(button_next);
        buttons.add(button_next2);
        buttons.add(button_finish);
        buttons.add(button_prev);
        buttons.add(button_prev2);
        buttons.add(button_prev3);
            // a needs at least seven entries, one per listed button.
            for (int i =0;i<buttons.size();i++){
                if ( a[i] == 1) {
                    buttons.get(i).setVisibility(View.VISIBLE);
                } else {
                    buttons.get(i).setVisibility(View.INVISIBLE);
                }
            }
    }


    @Override
    public void onClick(View v) {
        // по id определеяем кнопку, вызвавшую этот обработчик
        switch (v.getId()) {
            case R.id.buttonprev:
                Intent intent_back = new Intent();
                // Cancelling still returns the default_xpath placeholder under "XPath".
                intent_back.putExtra("XPath", default_xpath);

                setResult(RESULT_CANCELED, intent_back);
                finish();
                break;
            case R.id.buttonnext:

                _Visibility_buttons = new int[] { 1,0,0,0,0,1,0};
                button_visibility_setter(_Visibility_buttons);
                active_next_but = false;
                WebViewClient.AFTER_PAGE_LOAD_CASE = 1;
                button_next_block_stage = 2;
                WVClient.Enable_selector(webView);
                // Calling onPageFinished directly runs the case-1 branch on the page already
                // shown: waiting stage 2, refreshed title and buttons, and Enable_selector again,
                // with no reload.
                WVClient.onPageFinished(webView, HTML_address);
                break;
            case R.id.buttonfinish:
                Intent intent_finish = new Intent();
                // Result_XPath wins when set; otherwise the XPath last reported through the JS
                // interface is returned.
                if (JS_WV_Client.Result_XPath == null) {
                    intent_finish.putExtra("XPath", JS_WV_Client.XPath);
                }
                else{
                    intent_finish.putExtra("XPath",JS_WV_Client.Result_XPath);
                }
                intent_finish.putExtra("HTML_address", HTML_address);
                setResult(RESULT_OK, intent_finish);
                finish();
                break;
            case R.id.buttonnext2:
                _Visibility_buttons = new int[] { 0,0,0,1,0,0,1};
                button_visibility_setter(_Visibility_buttons);
                WebViewClient.AFTER_PAGE_LOAD_CASE = 2;
                button_next_block_stage = 3;
                // The clicked XPath is copied so the case-2 branch can scroll the tree to it.
                WVClient.XPath = JS_WV_Client.XPath;
                Log.d("HTML", WVClient.XPath);

                // The current URL is saved before moving to the blank asset, so prev3 can return
                // to it.
                HTML_address = webView.getUrl();
                webView.loadUrl("file:///android_asset/place_for_insert_blank_page.html");
                break;
            case R.id.buttonprev2:
                _Visibility_buttons = new int[] { 1,0,0,0,1,0,0};
                button_visibility_setter(_Visibility_buttons);
                active_next_but = false;

                // Reloads the URL now shown, which differs from the starting address if the user
                // followed links.
                HTML_address = webView.getUrl();
                WebViewClient.AFTER_PAGE_LOAD_CASE = 0;
                button_next_block_stage = 1;
                webView.loadUrl(HTML_address);
                break;
            case R.id.buttonprev3:
                _Visibility_buttons = new int[] { 1,0,0,0,0,1,0};
                button_visibility_setter(_Visibility_buttons);
                active_next_but = false;
                button_next_block_stage = 1;
                Update_but_access();
                WebViewClient.AFTER_PAGE_LOAD_CASE = 0;
                // Goes back to the page saved when next2 was pressed.
                webView.loadUrl(HTML_address);
                break;
        }
    }
    /**
     * Case 0 copies the current title, so two stage-0 calls in a row make original_title
     * "Wait...".
     */
    public static void Toolbar_title_text_updater() {
        switch (is_waiting_stage) {
            case (1):
                toolbar.setTitle("Select page");
                break;
            case (0):
                original_title= toolbar.getTitle().toString();
                toolbar.setTitle("Wait...");
                break;
            case (2):
                toolbar.setTitle("Pick element");
                break;
            case 3:
                // Case 3 is posted to the main looper so a caller on another thread, as JavaScript
                // interface methods are, can set the title.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setTitle("Choose node");
                    }
                });
                break;
        }
    }
    public static void  Update_but_access() {
        // Stages 1 and 2 gate next and next2; while that button is locked, button_empty takes its
        // visible place.
        switch (button_next_block_stage){
            case (1):
                if (active_next_but) {
                    Log.d("HTML",(String) button_next.getText());
                    button_next.setClickable(true);
                    button_empty.setVisibility(View.INVISIBLE);
                    button_next.setVisibility(View.VISIBLE);

                } else {
                    Log.d("HTML",(String) button_next.getText());
                    button_next.setClickable(false);
                    button_empty.setVisibility(View.VISIBLE);
                    button_next.setVisibility(View.INVISIBLE);
                }
                break;
            case (2):
                if (active_next_but){
                    Log.d("HTML",(String) button_next2.getText());
                    button_next2.setClickable(true);
                    button_empty.setVisibility(View.INVISIBLE);
                    button_next2.setVisibility(View.VISIBLE);
                }
                else{
                    Log.d("HTML",(String) button_next2.getText());
                    button_empty.setVisibility(View.VISIBLE);
                    button_next2.setVisibility(View.INVISIBLE);
                    button_next2.setClickable(false);
                }
                break;
        }
    }

    public boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the method returns false without making a request.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // no active network counts as offline
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // The connection class is chosen by the address prefix from isHttpsUrl.
                if (isHttpsUrl(HTML_address)) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) new URL(HTML_address).openConnection();

                    httpsConnection.setConnectTimeout(connect_timeout);
                    httpsConnection.setReadTimeout(connect_timeout);
                    httpsConnection.connect();
                    int responseCode = httpsConnection.getResponseCode();
                    httpsConnection.disconnect();
                    // Only status 200 counts as reachable; 404 or 500 returns false and the user
                    // sees "Bad url!!!".
                    if (responseCode == 200) {
                        Log.d("HTML","https_req_good");

                        return true;
                    } else {
                        Log.d("HTML","https_req_bad");

                        return false;
                    }
                } else {
                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(HTML_address).openConnection();

                    httpConnection.setConnectTimeout(connect_timeout);
                    httpConnection.setReadTimeout(connect_timeout);
                    httpConnection.connect();
                    int responseCode = httpConnection.getResponseCode();
                    httpConnection.disconnect();
                    if (responseCode == 200) {
                        Log.d("HTML","http_req_good");
                        return true;
                    } else {
                        Log.d("HTML","http_req_bad");

                        return false;
                    }
                }
            }
        } catch (IOException e) {
            // Timeouts and failed connections arrive as IOException and count as unreachable.
            e.printStackTrace();
            Log.d("HTML",e.getMessage());


        }
        return false;
    }
    public static boolean isHttpsUrl(String url) {
        if ( !url.startsWith("https://")) {
            return false;
        }
        else{
            return true;
        }

    }

}
