package galsato.example.galsato;

import static galsato.example.galsato.TapesTest.field;
import static galsato.example.galsato.TapesTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Test
    public void thePickedNodeFillsTheFormAndSaveFetchesIt() throws Exception {
        try (Pages pages = new Pages()) {
            String page = pages.put("/price", "<div><p>42</p></div><div><p>Price</p><p>EUR</p></div>");
            Activity2 form = Robolectric.buildActivity(Activity2.class).setup().get();
            fill(form, "Currency", "5", page, "");
            ShadowActivity.IntentForResult toPicker = select(form);
            assertEquals(page, toPicker.intent.getStringExtra("HTML"));
            XPath_selector picker = Robolectric.buildActivity(XPath_selector.class, toPicker.intent).setup().get();
            WebView webView = picker.findViewById(R.id.webview);
            ShadowWebView web = shadowOf(webView);
            assertEquals(page, web.getLastLoadedUrl());

            // What the WebView and the page's JS would do: the page loads, a tap on the page sends
            // an element, the tree page loads and a node chosen in the tree is sent.
            picker.WVClient.onPageFinished(webView, page);
            assertTrue(picker.findViewById(R.id.buttonnext).isShown());
            picker.findViewById(R.id.buttonnext).performClick();
            assertTrue(web.getLastEvaluatedJavascript().contains("function galsato_Return_XPath_from_position("));
            // A Chromium WebView hands the page's HTML back as JSON, with each '<' written as \u003C.
            web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"\\u003Chtml>\\u003Chead>\\u003Ctitle>Price\\u003C/title>"
                    + "\\u003C/head>\\u003Cbody>\\u003Cdiv>\\u003Cp>42\\u003C/p>\\u003C/div>\\u003C/body>\\u003C/html>\"");
            JS_Java_WebViewClient bridge = (JS_Java_WebViewClient) web.getJavascriptInterface("AndroidFunction");
            bridge.Send_XPath("/html[1]/body[1]/div[2]/p[1]");
            assertTrue(picker.findViewById(R.id.buttonnext2).isShown());
            picker.findViewById(R.id.buttonnext2).performClick();
            assertEquals("file:///android_asset/place_for_insert_blank_page.html", web.getLastLoadedUrl());
            String treePage = new String(picker.getAssets().open("place_for_insert_blank_page.html").readAllBytes());
            assertTrue(treePage.contains("function galsato_InitTreeView(") && treePage.contains("function galsato_Scroll_To_XPath("));
            picker.WVClient.onPageFinished(webView, web.getLastLoadedUrl());
            assertTrue(web.getLastLoadedUrl().contains("galsato_Scroll_To_XPath(galsato_XPath)"));
            assertTrue(web.getLastLoadedUrl().contains("var htmlString =\"\\u003Chtml>\\u003Chead>\\u003Ctitle>Price"));
            bridge.Get_XPath("/html[1]/body[1]/div[2]/p[2]");
            bridge.Webview_content_loaded();
            picker.findViewById(R.id.buttonfinish).performClick();

            shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("/body[1]/div[2]/p[2]", field(form, R.id.editTextTextXPathZ));
            assertEquals(page, field(form, R.id.editTextHTML));
            form.findViewById(R.id.buttonsave).performClick();
            Pages.awaitFetches();
            assertEquals("<p>EUR</p>", Pages.tapes().get(0).Response);
        }
    }

    @Test
    public void backARefusedXPathOrADeadAddressLeaveTheFormAsItWas() throws Exception {
        String gone;
        try (Pages elsewhere = new Pages()) {
            gone = elsewhere.put("/gone", "");
        }
        Activity2 form = Robolectric.buildActivity(Activity2.class).setup().get();
        fill(form, "Price", "5", gone, "/body[1]/p[1]");
        ShadowActivity.IntentForResult toPicker = select(form);
        XPath_selector picker = Robolectric.buildActivity(XPath_selector.class, toPicker.intent).setup().get();
        assertEquals("Bad url!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) picker.findViewById(R.id.webview)).getLastLoadedUrl());
        // A server that takes the connection and never answers; it is shut after 10 s, so that a
        // picker that waits for it fails here instead of hanging.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS).execute(() -> {
                try { silent.close(); } catch (IOException e) { }
            });
            ActivityController<XPath_selector> waiting = Robolectric.buildActivity(XPath_selector.class,
                    new Intent().putExtra("HTML", "http://127.0.0.1:" + silent.getLocalPort() + "/"));
            waiting.get().connect_timeout = 1000;
            long start = System.currentTimeMillis();
            waiting.setup();
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertEquals("Bad url!!!", ShadowToast.getTextOfLatestToast());
        }

        picker.findViewById(R.id.buttonprev).performClick();
        shadowOf(form).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Element wasn't selected", ShadowToast.getTextOfLatestToast());
        Intent whole = new Intent().putExtra("XPath", "/html[1]").putExtra("HTML_address", "http://127.0.0.1:1/");
        shadowOf(form).receiveResult(toPicker.intent, Activity.RESULT_OK, whole);
        assertEquals("App not support /html[1] XPath ", ShadowToast.getTextOfLatestToast());
        assertEquals("/body[1]/p[1]", field(form, R.id.editTextTextXPathZ));
        assertEquals(gone, field(form, R.id.editTextHTML));
    }

    private static ShadowActivity.IntentForResult select(Activity2 form) {
        form.findViewById(R.id.select_xpath).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(XPath_selector.class.getName(), toPicker.intent.getComponent().getClassName());
        assertEquals(100, toPicker.requestCode);
        return toPicker;
    }
}
