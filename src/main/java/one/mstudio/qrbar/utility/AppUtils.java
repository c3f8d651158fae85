package one.mstudio.qrbar.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * The ticketing service's base URL and paths, and small helpers the screens share.
 */
public class AppUtils {

    /**
     * The default base URL: the stand-in ticketing server on this machine (stubs/). The settings
     * screen can store another one.
     */
    public static final String url = "http://localhost:8080/";
    /**
     * The base URL in use; every screen sets it from the "TotalTickets" preferences.
     */
    public static String customeURL = url;

    public static final String LOGIN_SERVICE = "api/login";
    public static final String EVENT_LIST_SERVICE = "api/events";
    public static final String GATES_LIST_SERVICE = "api/gates";
    public static final String DOWNLOAD_QRCODES_SERVICE = "api/qrcodes";
    public static final String DOWNLOAD_MEMBERCARD_QRCODES_SERVICE = "api/membercards";
    public static final String CHECKIN_TICKET_SERVICE = "api/checkin";
    public static final String CHECKOUT_TICKET_SERVICE = "api/checkout";
    public static final String SYNC_BACK_SERVICE = "api/syncback";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
