/*
 * Receives calls from JavaScript running in a WebView. A sent XPath enables or disables
 * XPath_selector's next button. A page-loaded call sets XPath_selector's waiting stage to 3 and
 * refreshes its toolbar title. The other calls store or log strings.
 */
package galsato.example.galsato;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JS_Java_WebViewClient {
    WebView webView;
    public  JS_Java_WebViewClient( WebView webView) {
        this.webView = webView;
    }
    public String XPath, Result_XPath;
    @JavascriptInterface
    public  void Send_XPath(String XPath_returned) {
        this.XPath = XPath_returned;
        Log.d("HTML", "to finish activity" + this.XPath);
        // getXPath wait for XPath
        if (this.XPath != null) {
            XPath_selector.active_next_but = true;
        }
        else  {
            XPath_selector.active_next_but = false;
        }
        XPath_selector.Update_but_access ();
    }

    @JavascriptInterface
    public  void Get_XPath(String Result_XPath_returned) {
        this.Result_XPath = Result_XPath_returned;
        Log.d("HTML", "Return result from finish activity" + this.Result_XPath);
    }

    @JavascriptInterface
    public void Webview_content_loaded () {
        XPath_selector.is_waiting_stage = 3;
        XPath_selector.Toolbar_title_text_updater();
    }
    @JavascriptInterface
    public void Testing_var_string (String var_string) {
        Log.d("HTML", "var_string= " + var_string);
    }
}
