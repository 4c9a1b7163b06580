/*
 * Drives the picture picker, the connectivity broadcast handling and the crash handler under
 * Robolectric. The picker helpers share the picker field. request launches a fresh picker and
 * stores it there. answer feeds a result to whichever picker is stored, and result reads the extra
 * that picker finished with, so a test that recreates the picker must reassign the field before
 * answering. The network helper replaces the wifi and mobile NetworkInfo, broadcasts the change
 * and runs the main looper before any assertion. The crash test swaps the process-wide
 * uncaught-exception handler and restores it in a finally block.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cytatec.helloword.activity.*;
import com.cytatec.helloword.common.CrashHandler;
import com.cytatec.helloword.util.ImageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.State.*;
import static android.provider.MediaStore.EXTRA_OUTPUT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 (pick a picture), 26 (network lost), 27 (crash record). */
public class DeviceTest extends AppTestCase {
    /**
     * Holds the most recently launched or recreated picker; answer and result both act on it, so
     * it must be the activity that started the request being answered.
     */
    private GetPictureActivity picker;

    /** Opens the picker (crop 0: none), taps a button; returns the request it starts. */
    private Intent request(int crop, int button) {
        // A crop of 0 sets IS_CROP to false; any other value turns cropping on and is also passed
        // as the crop type, for example TYPE_SMALL.
        picker = launch(GetPictureActivity.class, new Intent(app, GetPictureActivity.class)
                .putExtra(GetPictureActivity.IS_CROP, crop != 0).putExtra(GetPictureActivity.CROP_TYPE, crop));
        click(picker, button);
        // Returns null when the tap starts no activity, as the first camera tap below shows while
        // external storage is not mounted.
        return nextStarted(picker);
    }

    private void answer(Intent request, Intent data) {
        // Delivers RESULT_OK for the given request; data may be null, as the camera answers here,
        // because the photo location is already in the request's EXTRA_OUTPUT Uri.
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /** The extra the picker finished with, under result 1. */
    private Object result(String key) {
        // The picker must have closed itself with result code 1, not RESULT_OK, before the extra
        // is read; a missing result intent would throw here.
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getExtras().get(key);
    }

    @Test
    public void pickerAnswersCameraAlbumAndCrops() throws Exception {
        // Before the storage state is set to mounted, the camera button starts nothing and only
        // shows the toast asking to check the SD card.
        assertNull(request(0, R.id.btn_take_picture));
        assertEquals("请确认已经插入SD卡", lastToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the device's media scanner, asked for the file's Uri when a camera request leaves
        FileProvider media = new FileProvider() {
            // Answers every call with a bundle whose EXTRA_STREAM is a file Uri built from the
            // path argument, so the picker's lookup resolves to the same file.
            @Override
            public Bundle call(String method, String path, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return out;
            }
        };
        // The provider gets ProviderInfo carrying the MediaStore authority and is then registered
        // with the shadow resolver under that same authority.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfoForTesting(app, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        Intent camera = request(0, R.id.btn_take_picture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(EXTRA_OUTPUT);
        // Writes fixed bytes, decoded from the Base64 text, to the file behind the output Uri
        // before answering, so the picker finds content there; the bitmap check below reads it
        // back.
        Files.write(new File(photo.getPath()).toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPQiDpBEmIY1TCqYfhqAADQmEoQ58t5gwAAAABJRU5ErkJggg=="));
        answer(camera, null);
        assertEquals(photo, result("imageUri"));
        assertNotNull(ImageUtil.decodeUriAsBitmap(photo, app)); // as EditPersonalInfoActivity reads it

        // With a crop type set, the camera answer leads to a second request, the crop action. The
        // picker only finishes after the crop answers, and it returns the camera's output Uri.
        camera = request(GetPictureActivity.TYPE_SMALL, R.id.btn_take_picture);
        answer(camera, null);
        Intent crop = nextStarted(picker);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        answer(crop, null);
        assertEquals(camera.getParcelableExtra(EXTRA_OUTPUT), result("imageUri"));

        // the system recreates the picker while the camera is open
        ActivityController<GetPictureActivity> c = Robolectric.buildActivity(GetPictureActivity.class).setup();
        // Built without an intent, so no crop extras are set and the picker runs with cropping
        // off.
        click(c.get(), R.id.btn_take_picture);
        camera = nextStarted(c.get());
        // Reassigns picker to the recreated instance so answer and result act on it; the result
        // must still carry the Uri the first instance put into the camera request.
        picker = c.recreate().get();
        answer(camera, null);
        assertEquals(camera.getParcelableExtra(EXTRA_OUTPUT), result("imageUri"));

        // The album button starts an ACTION_PICK request; without crop, the Uri in the returned
        // data is passed straight back.
        Intent album = request(0, R.id.btn_from_album);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        answer(album, new Intent().setData(photo));
        assertEquals(photo, result("imageUri"));

        // A small crop asks the album for return-data and finishes with the bitmap from the data
        // extra, the very same instance as assertSame checks.
        album = request(GetPictureActivity.TYPE_SMALL, R.id.btn_from_album);
        assertTrue(album.getBooleanExtra("return-data", false));
        Bitmap small = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        answer(album, new Intent().putExtra("data", small));
        assertSame(small, result("data"));

        // A big crop is answered with an empty intent; the result is the output Uri the picker put
        // into its own request.
        album = request(GetPictureActivity.TYPE_BIG, R.id.btn_from_album);
        answer(album, new Intent());
        assertEquals(album.getParcelableExtra(EXTRA_OUTPUT), result("imageUri"));
    }

    /**
     * Both entries are marked available and differ only in state; idling the main looper lets
     * registered receivers handle the broadcast before the caller asserts.
     */
    private void network(ShadowConnectivityManager cm, NetworkInfo.State wifi, NetworkInfo.State mobile) {
        cm.setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(null, TYPE_WIFI, 0, true, wifi));
        cm.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, TYPE_MOBILE, 0, true, mobile));
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkLostToastOnlyWhenNothingConnectedAndInFront() {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Each of these two calls has one network CONNECTED, so neither broadcast may show a
        // toast.
        network(cm, CONNECTED, DISCONNECTED);
        network(cm, DISCONNECTED, CONNECTED);
        assertNull(lastToast());
        // While the app is in the background, wifi CONNECTING with mobile DISCONNECTED still shows
        // no toast.
        app.moveToBackground(launch(LoginActivity.class));
        network(cm, CONNECTING, DISCONNECTED);
        assertNull(lastToast());
        // Back in the foreground the same state gives the network-unavailable toast, so CONNECTING
        // does not count as connected.
        app.moveToForeground(null);
        network(cm, CONNECTING, DISCONNECTED);
        assertEquals(app.getString(R.string.network_unavailable), lastToast());
    }

    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        // The crash handler is already the process default before the test touches anything.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler becomes the default before init, so init is expected to take it as
        // the handler that crashes are handed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            CrashHandler.getInstance().init(app);
            // A second init must not make the handler chain to itself: the list equality below
            // requires the exception to be handed on exactly once.
            CrashHandler.getInstance().init(app); // as the next application in this process does
            RuntimeException boom = new IllegalStateException("boom");
            Thread worker = new Thread(() -> { throw boom; }, "worker");
            // The thread dies from the exception; join waits until the handler has run, so the
            // list and the crash file can be checked right after.
            worker.start();
            worker.join();
            assertEquals(List.of(boom), handedOn);
            // Exactly one crash file must exist under CRASH_DIR in the app's files directory, and
            // it must name the thread and the exception.
            File[] logs = new File(app.getFilesDir(), CrashHandler.CRASH_DIR).listFiles();
            assertEquals(1, logs.length);
            String text = Files.readString(logs[0].toPath());
            assertTrue(text, text.contains("Thread: worker") && text.contains("IllegalStateException: boom"));
        } finally {
            // Clears the recording handler and re-inits, so later tests in the same process find
            // the crash handler installed as the default again.
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(app);
        }
    }
}
