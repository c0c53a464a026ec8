// Stands in for android.support.v4.view.ViewCompat (support-v4, the pre-AndroidX support library, which no registry
// serves): the one call hellocharts' chart views make, handed on to the platform's View.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
