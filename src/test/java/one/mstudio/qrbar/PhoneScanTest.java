/*
 * Drives the phone scanner, MainActivity with a ZXing camera view, by handing it a generated
 * camera frame that contains a real QR code. phoneScanner registers a back and a front camera,
 * grants the camera permission, signs in and picks event 1 at gates 3 and 7 before building the
 * screen. showQrCode then waits for the view's camera, works out where the scanner looks, and
 * passes it a frame built by frame(). Reflection reads two private fields of the library view, its
 * camera wrapper and its autofocus state. The tests cover check-in and check-out through the
 * server, the Volley request threads, and flash, focus and camera choices saved in AppPreference.
 */
package one.mstudio.qrbar;

import static android.os.Looper.getMainLooper;
import static one.mstudio.qrbar.GatesAndDeviceScanTest.imageShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.design.widget.FloatingActionButton;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import com.android.volley.NetworkDispatcher;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import one.mstudio.qrbar.activity.MainActivity;
import one.mstudio.qrbar.data.preference.AppPreference;
import one.mstudio.qrbar.utility.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The phone scanner decodes a QR code from the camera and checks the ticket in or out. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScanTest extends AppTest {

    static ActivityController<MainActivity> phoneScanner() throws Exception {
        // Registers two cameras, id 0 facing back and id 1 facing front, both at 90 degrees like a
        // portrait phone, so the camera button has a second camera (cam_id 1) to switch to.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // The camera permission is granted before the activity is built, so it is already held
        // when the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn("anna@example.com", "gate-pass");
        // Event and gates are statics in ActivityUtils; gates 3 and 7 admit ticket 100001.
        ActivityUtils.event_id = "1";
        ActivityUtils.gatesArray = "3,7";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ZXingScannerView scannerView(Activity activity) {
        // The scanner view is the first child added to content_frame.
        return (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    static CameraWrapper cameraWrapper(ZXingScannerView view) throws Exception {
        // mCameraWrapper is private in the library base class and is read here only to check
        // whether the camera has opened.
        Field field = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        field.setAccessible(true);
        return (CameraWrapper) field.get(view);
    }

    /** Waits for the opened camera, then shows it a frame with the QR code of the text. */
    static void showQrCode(Activity activity, String text) throws Exception {
        ZXingScannerView view = scannerView(activity);
        waitFor("camera opened", () -> {
            try {
                return cameraWrapper(view) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Idling the looper for 100 ms lets layout settle after the camera opens, so the framing
        // rect below exists.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Camera camera = cameraWrapper(view).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // On a portrait screen with an odd rotation count, frames are turned 90 degrees, so width
        // and height swap when the framing rect is requested.
        boolean rotated = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && view.getRotationCount() % 2 == 1;
        Rect rect = view.getFramingRectInPreview(rotated ? size.height : size.width, rotated ? size.width : size.height);
        assertNotNull("framing rect of a laid-out view", rect);
        // Calls the preview callback directly, as the camera would, then idles the main looper so
        // the decoded result reaches the UI.
        view.onPreviewFrame(frame(text, size.width, size.height, rotated, rect), camera);
        shadowOf(getMainLooper()).idle();
    }

    /** NV21 frame whose Y plane shows a QR code inside the scanner's framing rect. */
    static byte[] frame(String text, int w, int h, boolean rotated, Rect r) throws Exception {
        // The QR code is a square as large as the smaller side of the framing rect, centred in it;
        // a 400x300 rect gives side 300 and left = r.left + 50.
        int side = Math.min(r.width(), r.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = r.left + (r.width() - side) / 2, top = r.top + (r.height() - side) / 2;
        // NV21 is a full-size Y plane followed by chroma at a quarter of the pixel count, hence
        // w*h*3/2 bytes; Y starts white (0xFF) and chroma neutral (0x80), giving a grey image.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // the scanner turns a portrait frame 90 degrees clockwise: (x, y) -> (h - 1 - y, x)
                int qx = (rotated ? h - 1 - y : x) - left, qy = (rotated ? x : y) - top;
                // Only pixels that fall inside the code square and are set in the matrix become
                // black; everything else stays white around the code.
                if (qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy)) {
                    nv21[y * w + x] = 0;
                }
            }
        }
        return nv21;
    }

    static long volleyNetworkThreads() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM, so tests compare counts
        // before and after instead of relying on absolute numbers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void qrCodeFromTheCameraChecksTheTicketInAndAfterScanAgainOut() throws Exception {
        ActivityController<MainActivity> screen = phoneScanner();
        MainActivity phone = screen.get();
        long threadsBefore = volleyNetworkThreads();
        showQrCode(phone, "100001");
        waitFor("check-in shown", () -> text(phone, R.id.tv_punter_name).equals("Ada Lovelace"));
        assertEquals("ORD-5000", text(phone, R.id.tv_order_ref));
        assertEquals(R.drawable.club, imageShown(phone));
        // The phone scanner is online, so check-in updates the server record to 1 at once.
        assertEquals(1, server.record("100001").get("has_arrived").getAsInt());

        phone.findViewById(R.id.rb_checkout).performClick();
        phone.findViewById(R.id.btn_scanagain).performClick();
        // Scan again hides the previous result image, which is checked before the second frame is
        // shown.
        assertEquals(android.view.View.GONE, phone.findViewById(R.id.tv_response_image).getVisibility());
        showQrCode(phone, "100001");
        waitFor("check-out shown", () -> text(phone, R.id.tv_error_message).equals("Ticket scanned out"));
        assertEquals(R.drawable.scanned_out, imageShown(phone));
        // Check-out sets the server flag back to 0.
        assertEquals(0, server.record("100001").get("has_arrived").getAsInt());
        // both scans went through one request queue and its four network threads
        assertEquals(4, volleyNetworkThreads() - threadsBefore);
        screen.destroy();
        // After destroy, the dispatcher count must fall back to its starting value, so no request
        // thread outlives the screen.
        waitFor("request threads end with the screen", () -> volleyNetworkThreads() <= threadsBefore);
    }

    static boolean autofocus(ZXingScannerView view) throws Exception {
        // mAutofocusState is private in the library view; reading it shows that the focus button
        // reached the camera view, not just the preference.
        Field field = BarcodeScannerView.class.getDeclaredField("mAutofocusState");
        field.setAccessible(true);
        return field.getBoolean(view);
    }

    static int icon(Activity activity, int id) {
        // getCreatedFromResId gives the drawable resource the button's icon was loaded from.
        return shadowOf(((FloatingActionButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void flashFocusAndCameraButtonsToggleAndAreRemembered() throws Exception {
        MainActivity phone = phoneScanner().get();
        AppPreference preference = AppPreference.getInstance(phone);
        // Each icon shows what a tap would do: flash starts off, so its button shows flash-on, and
        // focus starts on, so its button shows focus-off.
        assertEquals(R.drawable.ic_flash_on, icon(phone, R.id.flash));
        assertEquals(R.drawable.ic_focus_off, icon(phone, R.id.focus));

        phone.findViewById(R.id.flash).performClick();
        assertEquals(R.drawable.ic_flash_off, icon(phone, R.id.flash));
        assertTrue(preference.getBoolean("flash", false));
        // The first tap on focus turns it off, shows the off toast, stores false and clears the
        // view's autofocus state.
        phone.findViewById(R.id.focus).performClick();
        assertEquals(R.drawable.ic_focus_on, icon(phone, R.id.focus));
        assertEquals(phone.getString(R.string.autofocus_off), ShadowToast.getTextOfLatestToast());
        assertFalse(preference.getBoolean("focus", true));
        assertFalse(autofocus(scannerView(phone)));
        // The camera button moves from id 0 to id 1 and stores that choice as cam_id.
        phone.findViewById(R.id.camera).performClick();
        assertEquals(1, preference.getInteger("cam_id"));

        // A new screen reads the stored flash and focus choices back and shows matching icons, so
        // the next focus tap turns focus on.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.ic_flash_off, icon(reopened, R.id.flash));
        assertEquals(R.drawable.ic_focus_on, icon(reopened, R.id.focus));
        reopened.findViewById(R.id.focus).performClick();
        assertEquals(phone.getString(R.string.autofocus_on), ShadowToast.getTextOfLatestToast());
        assertTrue(preference.getBoolean("focus", false));
    }
}
