// Stand-in for the Toasty library (es.dmoral.toasty.Toasty, published on JitPack, not on Maven Central):
// only the two normal(...) calls the app makes, returning a plain Toast that the caller shows.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast normal(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
