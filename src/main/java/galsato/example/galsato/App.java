/*
 * Keeps process-wide static state: a Context that callers store with setContext and read with
 * getContext, and a flag with a setter and getter.
 */
package galsato.example.galsato;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static Context mmContext;
    private static boolean activity_updated_before_widget;
    private static boolean widget_updated_before_activity;

    public static void Set_activity_updated_before_widget(boolean x) {
        activity_updated_before_widget = x;
    }

    public static boolean Get_activity_updated_before_widget() {
        return activity_updated_before_widget;
    }

    /**
     * Returns null until setContext has been called.
     */
    public static Context getContext() {
        return mmContext;
    }

    public static void setContext(Context context) {
        mmContext= context;
    }
}
