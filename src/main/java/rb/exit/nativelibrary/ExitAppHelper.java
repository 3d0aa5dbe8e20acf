/*
 * Static Play Store link prefixes that end in an empty id parameter, for an id to be appended.
 */
package rb.exit.nativelibrary;

import android.app.Application;

public class ExitAppHelper extends Application {

    public static String more_url =
        "https://play.google.com/store/apps/developer?id=";
    public static String rate_url =
        "https://play.google.com/store/apps/details?id=";
}
