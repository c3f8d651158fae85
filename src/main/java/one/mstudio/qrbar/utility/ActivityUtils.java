package one.mstudio.qrbar.utility;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State that the screens hand on to each other, and a helper that opens a screen.
 */
public class ActivityUtils {

    private static ActivityUtils activityUtils = null;

    /**
     * "DeviceScan" or "PhoneScan", set by LandingPageActivity.
     */
    public static String scanningType = "";
    /**
     * "checkin" or "checkout"; the scanner screens compare with these two values.
     */
    public static String scanType = "checkin";
    public static String event_id = "";
    /**
     * The chosen gate ids joined with commas, for example "7,9".
     */
    public static String gatesArray = "";
    public static String gatesID = "";
    /**
     * Every gate of every event of the last events reply. Each map holds "event_id", "gate_id"
     * and "gate_name".
     */
    public static ArrayList<HashMap<String, String>> gatessListArrayList = new ArrayList<>();

    public static ActivityUtils getInstance() {
        if (activityUtils == null) {
            activityUtils = new ActivityUtils();
        }
        return activityUtils;
    }

    /**
     * Starts the given screen; with shouldFinish the calling one is finished too.
     */
    public void invokeActivity(Activity activity, Class<?> tClass, boolean shouldFinish) {
        Intent intent = new Intent(activity, tClass);
        activity.startActivity(intent);
        if (shouldFinish) {
            activity.finish();
        }
    }
}
