package galsato.example.galsato;

import android.util.Log;
import android.webkit.WebView;

/**
 * Loads the URL into the WebView only when the flag is false; a true flag just logs the URL as
 * bad.
 */
public class Callback_class implements XPath_selector.Callback{
    //uses CallBack interface to load the link in the given WebView
    public void callback(WebView web, String result, Boolean x) {
        if (!x) {
            web.loadUrl(result);
            Log.d("HTML", "Good_URL!");
        }
        else{
            Log.d("HTML", "Bad_URL!");
        }
    }
}
