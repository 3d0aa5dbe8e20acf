/*
 * Process-wide mutable static fields: an ad-hiding flag, a context and a native ad id.
 */
package rb.exit.nativelibrary;

import android.app.Application;
import android.content.Context;

public class ExitCommonHelper extends Application {
    public static boolean is_hide_ad = false;
    public static Context mActivity;

    public static String native_ad_id = "";
}
