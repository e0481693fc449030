// Stand-in for AndroidX AppCompat's Toolbar, which no registry here serves:
// the platform's android.widget.Toolbar under the AndroidX name, so layouts can inflate it.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    /**
     * Only the two-argument constructor, unlike AppCompat's three.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
