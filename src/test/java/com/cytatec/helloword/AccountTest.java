/*
 * Robolectric tests of the account flows, driving real activities against the stub server. The
 * flows are login, switching the server root, logout, editing personal info with a portrait
 * upload, changing the password, network failure, expired sessions and portrait caching. The small
 * helpers fill the login form, click and read the next started activity. Each test then checks
 * toasts, the stored config and app session, the chat user and, through direct posts, what the
 * server now holds.
 */
package com.cytatec.helloword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytatec.helloword.activity.*;
import com.cytatec.helloword.entity.UserBean;
import com.cytatec.helloword.http.AsyncImageLoader;
import com.cytatec.helloword.http.QueryTask;
import com.cytatec.helloword.http.query.BaseQuery;
import com.cytatec.helloword.response.BaseResponse;
import com.cytatec.helloword.util.NetworkUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 20, 21, 23, 25, 28: log in, server switch, log out, personal info, password, result codes, portraits. */
public class AccountTest extends AppTestCase {
    /**
     * A Base64 PNG that portraitIsDownloadedStoredOnDiskThenReadFromDisk uploads directly as a
     * portrait.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPQiDpBEmIY1TCqYfhqAADQmEoQ58t5gwAAAABJRU5ErkJggg==";

    /**
     * Because click settles the background tasks and the main looper, the login query's reply has
     * already been handled when this returns.
     */
    private LoginActivity logIn(LoginActivity a, String phone, String password, String code) {
        ((EditText) a.findViewById(R.id.username_view)).setText(phone);
        ((EditText) a.findViewById(R.id.password_view)).setText(password);
        ((EditText) a.findViewById(R.id.country_code_view)).setText(code);
        click(a, R.id.btn_login);
        return a;
    }

    /**
     * Logs in from a freshly launched LoginActivity with country code 86.
     */
    private LoginActivity logIn(String phone, String password) {
        return logIn(launch(LoginActivity.class), phone, password, "86");
    }

    /**
     * Each call consumes one recorded intent from the shadow, so a second call returns the next
     * started activity, or null when none is left.
     */
    private String started(android.app.Activity a) {
        Intent i = nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    private void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInOpensRoleMainScreen() {
        LauncherActivity launcher = launch(LauncherActivity.class);
        // Advances the main looper clock by 200 ms, so whatever the launcher posts with a delay up
        // to that time runs before its started intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The login screen is built from the very intent the launcher started, and the country
        // code 1 entered here is what the config must store afterwards.
        LoginActivity login = logIn(launch(LoginActivity.class, nextStarted(launcher)), "4155550106", "123456", "1");
        assertEquals(StudentMainActivity.class.getName(), started(login));
        // After starting the role's main screen, LoginActivity finishes itself.
        assertTrue(login.isFinishing());
        String token = app.getConfig().getToken();
        assertFalse(token.isEmpty());
        // The token kept in the persistent config and the one held in memory by the application
        // must agree.
        assertEquals(token, app.getToken());
        UserBean me = app.getConfig().getLoginInfo();
        assertEquals("刘小军", me.getUsername());
        // Role 4 is the role for which the student main screen was just opened.
        assertEquals(4, me.getRole());
        assertEquals("1", app.getConfig().getCountryCode());
        // The chat login uses the user's chat name from the login info.
        assertEquals(me.getEasemobName(), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void logInRuleAndWrongPasswordAreToasts() {
        // The five-digit password is refused on the client with a resource toast. The next attempt
        // reaches the server, whose own error text becomes the toast.
        LoginActivity login = logIn("13800000001", "12345");
        assertEquals(login.getString(R.string.notif_password_too_short), lastToast());
        logIn(login, "13800000001", "654321", "86");
        assertEquals("密码错误", lastToast());
        assertNull(started(login));
        // An empty token in the config means no session was stored.
        assertEquals("", app.getConfig().getToken());
    }

    @Test
    public void logoTogglesServerRootForLaterQueries() {
        LoginActivity login = launch(LoginActivity.class);
        // Tapping the logo toggles between the two server roots and toasts the newly chosen name.
        click(login, R.id.image_logo);
        assertEquals("HelloWordTest", lastToast());
        assertEquals("HelloWordTest/mobile", app.getConfig().getCurrentServerName());
        // BaseQuery.queryRoot is static, so the switch applies to every query built afterwards,
        // including the login just below.
        assertEquals("HelloWordTest/mobile", BaseQuery.queryRoot);
        logIn(login, "13800000001", "123456", "86");
        // the server names its image URLs after the root the login came in on
        assertTrue(app.getLoginInfo().getPortrait().getScaleImageUrl().contains("/HelloWordTest/mobile/images/"));
        // A second tap, even on a new login screen, switches back, because the toggle has only two
        // states.
        click(launch(LoginActivity.class), R.id.image_logo);
        assertEquals("HelloWord/mobile", app.getConfig().getCurrentServerName());
        assertEquals("HelloWord/mobile", BaseQuery.queryRoot);
    }

    @Test
    public void settingsLogOutEndsSessionAndChat() throws Exception {
        // Logs in through the UI, so the chat login happens as well.
        logIn("13900000001", "123456");
        String token = app.getToken();
        assertEquals("hwstudent1", EMChatManager.getInstance().getCurrentUser());
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.btn_logout);
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        // Logging out also signs the chat client out.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertEquals("", app.getConfig().getToken());
        // Checks the server side of the logout by posting the old token to /logout directly and
        // expecting result 2 in the reply.
        assertTrue(post("/logout", "token", token).contains("\"result\":2"));
    }

    @Test
    public void editInfoRenamesAndUploadsPortrait() throws Exception {
        // signIn stores a session without going through LoginActivity.
        signIn("13800000002", "123456");
        EditPersonalInfoActivity edit = launch(EditPersonalInfoActivity.class);
        // The phone field shows the country code and the number joined by a dash.
        assertEquals("86-13800000002", ((EditText) edit.findViewById(R.id.edit_phone_num)).getText().toString());
        click(edit, R.id.image_portrait);
        Intent pick = nextStarted(edit);
        assertEquals(GetPictureActivity.class.getName(), pick.getComponent().getClassName());
        Bitmap photo = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        // Delivers result code 1 with a Bitmap under "data", as the picker would return it. This
        // drives the activity's onActivityResult, and the upload query is queued there.
        shadowOf(edit).receiveResult(pick, 1, new Intent().putExtra("data", photo));
        // Runs the queued upload task and its main-thread completion.
        settle();
        assertEquals(edit.getString(R.string.upload_success), lastToast());
        ImageView portrait = edit.findViewById(R.id.image_portrait);
        // The very Bitmap object returned by the picker is shown, not a copy.
        assertSame(photo, ((BitmapDrawable) portrait.getDrawable()).getBitmap());
        assertTrue(app.getConfig().getLoginInfo().getPortrait().getImageId() > 0);
        String url = app.getLoginInfo().getPortrait().getScaleImageUrl();
        // After the upload, the portrait URL points at the stub server on the loopback address.
        assertTrue(url.startsWith("https://127.0.0.1:"));

        // The spaces around the name must be trimmed before saving, as the stored username shows.
        type(edit, R.id.edit_username, " 李新名 ");
        click(edit, R.id.btn_confirm);
        assertEquals("修改成功", lastToast());
        assertTrue(edit.isFinishing());
        UserBean saved = app.getConfig().getLoginInfo();
        assertEquals("李新名", saved.getUsername());
        // Renaming leaves the portrait URL the upload produced unchanged.
        assertEquals(url, saved.getPortrait().getScaleImageUrl());
        // A fresh login reply from the server carries the new name, so the change was saved there,
        // not only locally.
        assertTrue(post("/login", "phoneNum", "13800000002", "password", "123456", "countryCode", "86").contains("李新名"));
    }

    @Test
    public void modifyPasswordRulesThenSuccessClearsSession() throws Exception {
        signIn("13800000002", "123456");
        ModifyPassAcitivity modify = launch(ModifyPassAcitivity.class);
        type(modify, R.id.edit_origin_pass, "123456");
        type(modify, R.id.edit_new_pass, "654321");
        // The mismatched confirmation is caught first, so the wrong original password is not yet
        // tested.
        type(modify, R.id.edit_confirm_pass, "654322");
        click(modify, R.id.btn_confirm);
        assertEquals("两次输入的密码不一致", lastToast());
        type(modify, R.id.edit_confirm_pass, "654321");
        type(modify, R.id.edit_origin_pass, "111111");
        click(modify, R.id.btn_confirm);
        // The original password is checked by the server, and a rejection starts no screen.
        assertEquals("原密码错误", lastToast());
        assertNull(started(modify));
        type(modify, R.id.edit_origin_pass, "123456");
        click(modify, R.id.btn_confirm);
        assertEquals("修改成功", lastToast());
        assertEquals(LoginActivity.class.getName(), started(modify));
        assertTrue(modify.isFinishing());
        assertEquals("", app.getConfig().getToken());
        // A direct login with the new password must give result 1, showing that the change reached
        // the server.
        assertTrue(post("/login", "phoneNum", "13800000002", "password", "654321", "countryCode", "86").contains("\"result\":1"));
    }

    @Test
    public void noServerToastsAndEndedTokenAsksToLogInAgain() throws Exception {
        String token = signIn("13700000001", "123456").getToken();
        SettingActivity settings = launch(SettingActivity.class);
        // Binds a free port and closes it straight away. helloword.port then names a port with
        // nothing listening, so the next query fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("helloword.port", String.valueOf(closed.getLocalPort()));
        }
        click(settings, R.id.btn_logout);
        assertEquals(settings.getString(R.string.network_failure), lastToast());
        assertNull(started(settings));
        QueryTask<BaseResponse> cancelled = new QueryTask<>(null, null);
        cancelled.cancel(true);
        // A cancelled QueryTask makes readInputStreamAsString return null even for a readable
        // stream.
        assertNull(NetworkUtils.readInputStreamAsString(new ByteArrayInputStream("{}".getBytes()), cancelled));

        // Points the app back at the running stub server.
        System.setProperty("helloword.port", String.valueOf(com.cytatec.helloword.server.StubServer.getPort()));
        // Ends the session on the server behind the app's back, so the token the app still holds
        // is stale.
        post("/logout", "token", token);
        click(settings, R.id.btn_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.need_login_hint), shadowOf(dialog).getMessage().toString());
        // Confirming the need-login dialog is what sends the user to the login screen and clears
        // the stored token.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        assertEquals("", app.getConfig().getToken());
    }

    @Test
    public void portraitIsDownloadedStoredOnDiskThenReadFromDisk() throws Exception {
        String token = signIn("13900000002", "123456").getToken();
        // Uploads the PNG directly, so a later login reply carries a portrait URL.
        post("/uploadPortrait", "token", token, "imageFile", PNG, "imageFileName", "p.png");
        String url = signIn("13900000002", "123456").getUserInfo().getPortrait().getScaleImageUrl();
        File onDisk = new File(AsyncImageLoader.getImageFilePath(url));
        // Nothing has been downloaded yet for this URL.
        assertFalse(onDisk.exists());

        // Showing the edit screen makes AsyncImageLoader fetch the portrait through the network,
        // which writes the file.
        Bitmap shown = portraitShown();
        assertTrue(onDisk.length() > 0);
        assertEquals(16, shown.getWidth());
        // memory next: the loader answers at once
        assertNotNull(AsyncImageLoader.getInstance().loadDrawable(url, null, app));

        // as after a restart: memory gone, the server's copy gone, the disk copy stays
        Field cache = AsyncImageLoader.class.getDeclaredField("imageCache");
        // imageCache is private, so reflection is the only way to empty the loader's memory cache.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(AsyncImageLoader.getInstance())).clear();
        com.cytatec.helloword.server.StubServer.reset();
        // With the memory cache cleared and the server reset, only the disk file can still supply
        // the 16-pixel-wide portrait.
        assertEquals(16, portraitShown().getWidth());
    }

    /**
     * Launches the edit screen and settles, so the image load and its callback have set the
     * drawable. The cast assumes a BitmapDrawable was set.
     */
    private Bitmap portraitShown() {
        ImageView view = launch(EditPersonalInfoActivity.class).findViewById(R.id.image_portrait);
        settle();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
