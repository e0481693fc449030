/*
 * Drives the stages of XPath_selector's page through WebView load events: the static
 * AFTER_PAGE_LOAD_CASE, set by XPath_selector before a load, picks what onPageFinished does. Case
 * 0 unlocks the next button, case 1 injects an asset script that hooks page clicks and snapshots
 * the page markup into HTML, and case 2, run on a blank asset page, hands that snapshot and the
 * chosen XPath to a tree view. Page events also change XPath_selector's static title and buttons,
 * so that activity's views must exist before any load.
 */
package galsato.example.galsato;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class WebViewClient extends android.webkit.WebViewClient   {
    public String HTML;
    public String XPath;
    /**
     * Static so XPath_selector can set it without a reference; a value other than 0, 1 or 2 leaves
     * onPageFinished doing nothing beyond super.
     */
    public static int AFTER_PAGE_LOAD_CASE;

    Context mContext;

    public WebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each new load first shows "Wait..." and locks the next button until onPageFinished
        // decides otherwise.
        XPath_selector.is_waiting_stage = 0;
        XPath_selector.Toolbar_title_text_updater();
        XPath_selector.active_next_but = false;
        XPath_selector.Update_but_access();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loading the link in the same view and returning true keeps navigation inside this
        // WebView instead of handing it to an external browser.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        switch (AFTER_PAGE_LOAD_CASE) {
            case (0):
                XPath_selector.is_waiting_stage = 1;
                XPath_selector.Toolbar_title_text_updater();
                XPath_selector.active_next_but = true;
                XPath_selector.Update_but_access();
                break;
            case (2):

                Enable_TreeView(view);
                break;
            case (1):
                XPath_selector.is_waiting_stage = 2;
                XPath_selector.Toolbar_title_text_updater();
                XPath_selector.Update_but_access();

                Enable_selector(view);
                break;
        }
    }

    public void Enable_selector(WebView mWebView) {
        String line = "default text";
        try {
            // available() is taken as the full asset size and read in one call; on IOException
            // line keeps "default text".
            InputStream is = mContext.getAssets().open("injection_test.html");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            line = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // The asset text becomes the first statements of the function body; the click listener
        // uses the capture phase (true) so it fires before the page's own handlers.
        // evaluateJavascript delivers the returned markup JSON-encoded and later on the UI thread,
        // so HTML holds a quoted, escaped string.
        mWebView.evaluateJavascript("(function() { " + line +
                        "window.touchblock = 1;" +
                        "document.addEventListener(\"click\",galsato_Return_XPath_from_position,true);" +
                        "var galsato_has_click=false;" +
                        "return ('<html>'+document.documentElement.innerHTML+'</html>');})();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String html) {
                        HTML = html;
                    }
                });
    }

    public void Enable_TreeView(WebView mWebView) {
        // Precondition: Enable_selector's callback must already have stored HTML, otherwise
        // substring is called on null.
        String parthtml = this.HTML;
        // Removes the surrounding JSON quotes, e.g. "<html>…</html>" with quotes becomes
        // <html>…</html>.
        parthtml = parthtml.substring(1, parthtml.length() - 1);
        parthtml = parthtml.replaceAll("%08", "\b");
        parthtml = parthtml.replaceAll("%09", "\t");
        parthtml = parthtml.replaceAll("%0A", "\\\\n");
        parthtml = parthtml.replaceAll("%0C", "\f");
        parthtml = parthtml.replaceAll("%0D", "\\\\r");
        // Turns percent-encoded sequences into escapes or characters that fit inside the
        // double-quoted htmlString literal below; %22 becomes a single quote so it cannot close
        // that literal.
        parthtml = parthtml.replaceAll("%22", "'");
        Log.d("HTML", "parthtml_length " + parthtml.length());
        Log.d("HTML", "parthtml_last_20_symbols " + parthtml);
        // Done after the %xx replacements so they are not re-encoded; WebView decodes javascript:
        // URLs, turning each %25 back into %.
        parthtml = parthtml.replace("%", "%25");

        mWebView.loadUrl("javascript:(" +
                "function() {" +
                "var htmlString =\"" + parthtml + "\";" +
                "var doc = new DOMParser().parseFromString(htmlString, \"text/html\");" +
                "parsed_HTML = doc.documentElement;" +
                "galsato_InitTreeView();" +
                "var galsato_XPath=\"" + toJsUrlStringContent(XPath) + "\";" +
                "galsato_Scroll_To_XPath(galsato_XPath);" +
                "AndroidFunction.Webview_content_loaded();" +

                "})()");

    }

    /**
     * Escapes text for a double-quoted JavaScript literal inside a javascript: URL; for example
     * a"b%c becomes a\"b%25c, and a null value becomes the text "null" through String.valueOf.
     */
    private static String toJsUrlStringContent(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': sb.append("\\u003C"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("%25"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
