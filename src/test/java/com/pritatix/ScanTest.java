/*
 * Exercises the barcode scanner end to end: a back camera is registered before each test, the Scan
 * tile is tapped and the camera permission granted by hand, then synthetic preview frames carrying
 * QR codes are fed to the camera that BarcodeFragment holds. The private mCamera field is read by
 * reflection, both to find that camera and to check it is released across pause and resume.
 * Outcomes are read from the recorded API requests, the latest dialog and the fragment on top. The
 * entry-pass test checks the generated QR and barcode images, once from stored user details and
 * once after barCode is cleared.
 */
package com.pritatix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritatix.activities.TamilActivity;
import com.pritatix.fragment.BarcodeFragment;
import com.pritatix.fragment.BusinessCardsFragment;
import com.pritatix.fragment.DelegateRequest;
import com.pritatix.fragment.HomeFragment;
import com.pritatix.fragment.QRCodeFragment;
import com.pritatix.fragment.SearchDelegate;
import com.pritatix.fragment.WebFragment;
import com.pritatix.helper.PrefHelper;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner tile and what a scanned code does.
 */
public class ScanTest extends AppTest {

    /**
     * Runs before each test: registers camera 0 as back-facing so the scanner has a camera to
     * open. It also fixes ANDROID_ID to dev-1, which a logged-out scan sends as device_id.
     */
    @Before
    public void aBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    /** The scanner's camera once it previews. */
    static Camera camera(TamilActivity main) throws Exception {
        // mCamera is private, so it is read by reflection. It is re-read on every poll because the
        // fragment on top can change while waiting.
        Field field = BarcodeFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        waitUntil(() -> {
            try {
                // The && chain short-circuits, so field.get only runs once a BarcodeFragment is on
                // top, and isPreviewing only once its camera is set.
                return top(main) instanceof BarcodeFragment && field.get(top(main)) != null
                        && shadowOf((Camera) field.get(top(main))).isPreviewing();
            } catch (IllegalAccessException e) {
                // Field.get throws a checked exception the lambda cannot declare, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        return (Camera) field.get(top(main));
    }

    /** The scanner tile: the camera is asked for first, and once granted the scanner opens. */
    static TamilActivity openScanner(TamilActivity main) {
        tapTile(main, "Scan");
        // The tap only asks for the camera: a permission request with code 152 is recorded, and
        // home stays on top until the result arrives.
        assertEquals(152, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(top(main) instanceof HomeFragment);
        // Robolectric does not answer the request itself, so the grant is set on the application
        // and the result callback is called with the same code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(152, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> top(main) instanceof BarcodeFragment);
        return main;
    }

    /** Holds a QR code with this text in front of the camera (null: nothing). */
    static void show(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame is width*height luminance bytes plus half as many chroma bytes, hence
        // * 3 / 2; for example, a 640 x 480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at the same light value, so a null text leaves a blank frame with
        // nothing to decode.
        Arrays.fill(frame, (byte) 230);
        if (text != null) {
            // The code is drawn height - 40 pixels square from offset (20, 20), leaving a 20-pixel
            // margin top and bottom; for example, a 480-high preview gets a 440 x 440 code. Only
            // the luminance plane is written, at index (20 + y) * width + 20 + x.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height - 40, size.height - 40);
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    frame[(20 + y) * size.width + 20 + x] = (byte) (code.get(x, y) ? 10 : 240);
        }
        // Hands the frame to the preview callback the scanner registered on this camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aDelegatesCodeExchangesCardsWhileLoggedIn() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        // The scan starts from home, so the screen shown after login is left first.
        backHome(main);
        openScanner(main);
        show(camera(main), "101");
        // Waits for both the businesscard request and the result dialog's message view, since the
        // dialog only follows the response.
        waitUntil(() -> api.last("businesscard") != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        // The exchange request carries action 1 and the scanned text as delegate_id.
        assertEquals("1", api.last("businesscard").param("action"));
        assertEquals("101", api.last("businesscard").param("delegate_id"));
        assertEquals("You have exchanged business cards with Lena Vogel.", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
        // The dialog's View button leads to the business card list, which is expected to reach two
        // cards.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnView));
        waitUntil(() -> top(main) instanceof BusinessCardsFragment);
        ListView cards = main.findViewById(R.id.listCards);
        waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
    }

    @Test
    public void aDelegatesCodeSendsADeviceRequestWhileLoggedOut() throws Exception {
        // With nobody logged in, the scanned id goes out as a delegate_request tagged with this
        // device's ANDROID_ID.
        TamilActivity main = openScanner(launch());
        show(camera(main), "88");
        waitUntil(() -> api.last("delegate_request") != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        assertEquals("dev-1", api.last("delegate_request").param("device_id"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnView));
        waitUntil(() -> top(main) instanceof DelegateRequest);
        ListView requests = main.findViewById(R.id.list_delegateRequest);
        waitUntil(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
        assertEquals("John Smith", text(row(requests, 0), R.id.txtDelegateNames));
    }

    @Test
    public void aLinkOpensItsPageAndOtherTextOrAFailedRequestASearch() throws Exception {
        TamilActivity main = openScanner(launch());
        show(camera(main), "https://www.events.example/expo-map.html");
        waitUntil(() -> top(main) instanceof WebFragment);
        // A scanned URL is loaded as it stands in the web page fragment.
        assertEquals("https://www.events.example/expo-map.html", page(main).getLastLoadedUrl());

        // Back returns to the scanner, and its camera is looked up again before each new frame.
        main.onBackPressed();
        show(camera(main), "Hall B");
        waitUntil(() -> top(main) instanceof WebFragment);
        // Plain text becomes a search query, with its space encoded as %20.
        assertEquals("http://www.google.com/search?q=Hall%20B", page(main).getLastLoadedUrl());

        main.onBackPressed();
        show(camera(main), "999");
        waitUntil(() -> top(main) instanceof WebFragment);
        // The post helper shows the API answers failure for id 999, and the scanner then falls
        // back to a search for the scanned text.
        assertEquals("failure", post("delegate_request", "device_id", "dev-1", "delegate_id", "999").getString("status"));
        assertEquals("http://www.google.com/search?q=999", page(main).getLastLoadedUrl());
    }

    @Test
    public void aFrameWithoutACodeLeavesTheScannerRunning() throws Exception {
        TamilActivity main = openScanner(launch());
        Camera camera = camera(main);
        // The request count taken before the blank frame shows that such a frame sends nothing to
        // the API.
        int requests = api.requests.size();
        show(camera, null);
        waitUntil(() -> true);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(top(main) instanceof BarcodeFragment);
        assertEquals(requests, api.requests.size());
    }

    /** A camera that another app holds: opening it fails, as Camera.open does then. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Throws for any camera id, so under this shadow the scanner never gets a camera.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraLeavesTheScannerShowing() {
        TamilActivity main = openScanner(launch());
        // A second of main-looper time lets any delayed camera open run and fail; the scanner must
        // still be on top afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top(main) instanceof BarcodeFragment);
    }

    @Test
    public void aPauseHoldsNoCameraAndAResumeScansWithOnePreview() throws Exception {
        TamilActivity main = openScanner(launch());
        Field field = BarcodeFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        // Left before the camera opens (400 ms): it stays closed while paused.
        mainScreen.pause();
        // A second is well past the 400 ms delay, so a camera opened despite the pause would show
        // up in mCamera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(field.get(top(main)));
        mainScreen.resume();
        Camera first = camera(main);
        FrameLayout frame = top(main).getView().findViewById(R.id.frame_barcode);
        // One child in frame_barcode means the preview view was added once.
        assertEquals(1, frame.getChildCount());

        // Left and back once it previews: the camera is released, then one preview scans again.
        mainScreen.pause();
        assertTrue(shadowOf(first).isReleased());
        mainScreen.resume();
        Camera again = camera(main);
        // Still one child after the second resume: the preview view is not added again.
        assertEquals(1, frame.getChildCount());
        // A scan on the new camera checks that its preview callback is wired up after the resume.
        show(again, "Hall B");
        waitUntil(() -> top(main) instanceof WebFragment);
    }

    /** Width and height of the picture a box shows; 0 x 0 while the 48 x 48 placeholder shows. */
    static int[] picture(TamilActivity main, int id) {
        // The box may hold a non-bitmap drawable or none at all; both count as no picture.
        Drawable drawable = ((ImageView) top(main).getView().findViewById(id)).getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Any bitmap 48 pixels wide is taken as the placeholder and gives {0, 0}.
        return bitmap == null || bitmap.getWidth() == 48 ? new int[]{0, 0} : new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /** The entry pass shows the square QR code in imgQrCode and the wide barcode in imgBarCode. */
    static void codesInTheirBoxes(TamilActivity main) {
        showing(main, QRCodeFragment.class);
        // Waits until both boxes hold real pictures, since the codes appear after the fragment is
        // shown.
        waitUntil(() -> picture(main, R.id.imgQrCode)[0] > 0 && picture(main, R.id.imgBarCode)[0] > 0);
        int[] qr = picture(main, R.id.imgQrCode);
        int[] bar = picture(main, R.id.imgBarCode);
        // The QR picture must be square, and the barcode more than twice as wide as tall: for
        // example, 600 x 200 passes and 400 x 200 fails.
        assertEquals(qr[0], qr[1]);
        assertTrue(bar[0] > 2 * bar[1]);
    }

    @Test
    public void theEntryPassShowsEachCodeInItsOwnBoxStoredOrRefreshed() throws Exception {
        TamilActivity main = loginAs("ASHA42");
        // Straight after login the pass is built from the stored user details.
        tap(main.findViewById(R.id.ll_EntryPass));
        codesInTheirBoxes(main);

        main.onBackPressed();
        showing(main, SearchDelegate.class);
        JSONObject details = new JSONObject(PrefHelper.getInstance().getString(PrefHelper.UserDetails, ""));
        // Blanks barCode in the stored user details, so the next opening has to get the codes
        // again; the last loginUniqueId request carrying ASHA42 confirms that.
        PrefHelper.getInstance().setString(PrefHelper.UserDetails, details.put("barCode", "").toString());
        tap(main.findViewById(R.id.ll_EntryPass));
        codesInTheirBoxes(main);
        assertEquals("ASHA42", api.last("loginUniqueId").param("UniqueId"));
    }
}
