package one.mstudio.qrbar.greyList.util;

import android.app.Application;
import android.content.Context;

/**
 * The application; it keeps the context that MyDBHelper opens the database with.
 */
public class MyApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
