/*
 * Base class for Robolectric tests that run the app against a stub HTTP server on 127.0.0.1.
 * Before each test it starts and resets the server and points the app at it through the
 * helloword.host and helloword.port system properties. It also routes every AsyncTask to a paused
 * executor, so background work runs only when settle() is called. The helpers launch activities,
 * click views, read toasts and started intents, post forms straight to the server and store a
 * session without the login screen.
 */
package com.cytatec.helloword;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cytatec.helloword.http.query.LoginQuery;
import com.cytatec.helloword.response.LoginResponse;
import com.cytatec.helloword.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test in the app's host against the server replacement from stubs/server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Queues AsyncTask work until runAll is called; it is replaced before each test.
     */
    protected PausedExecutorService background;
    protected HelloWordApplication app;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        // The app takes its host and port from these properties. Setting them for every test also
        // undoes a test that pointed the port elsewhere.
        System.setProperty("helloword.host", "127.0.0.1");
        System.setProperty("helloword.port", String.valueOf(StubServer.getPort()));
        background = new PausedExecutorService();
        // Without this override, AsyncTasks would run on Robolectric's default executor and the
        // tests could not control when a query completes.
        ShadowPausedAsyncTask.overrideExecutor(background);
        app = (HelloWordApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the queued background tasks and the main looper until both are idle. */
    protected void settle() {
        ShadowLooper.idleMainLooper();
        // Keeps looping because finishing a task posts to the main looper, and main-looper work
        // may queue further tasks. The loop stops once a pass runs no task.
        while (background.runAll() > 0) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Posts a form to the server as the app does and returns the raw JSON reply. */
    protected String post(String path, String... keyValues) throws Exception {
        // Always uses the /HelloWord/mobile root, whatever root the app has been switched to.
        HttpURLConnection conn = (HttpURLConnection) new URL("https://127.0.0.1:" + StubServer.getPort()
                + "/HelloWord/mobile" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // keyValues alternates key and value, and only values are URL-encoded. For example,
        // ("token", "a b", "id", "1") becomes "token=a+b&id=1". An odd count throws on the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The whole body is written and the stream closed before the reply is read.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Stores a session as LoginActivity does after a successful login. */
    protected LoginResponse signIn(String phoneNum, String password) throws Exception {
        // LoginQuery is used here only to parse the reply. The cast assumes its parseResponse
        // yields a LoginResponse.
        LoginResponse response = (LoginResponse) new LoginQuery(phoneNum, password, "86")
                .parseResponse(post("/login", "phoneNum", phoneNum, "password", password, "countryCode", "86"));
        // Both the in-memory session and the persisted config copy are set, because the tests and
        // screens read either one.
        app.setToken(response.getToken());
        app.setLoginInfo(response.getUserInfo());
        app.getConfig().setToken(response.getToken());
        app.getConfig().setLoginInfo(response.getUserInfo());
        return response;
    }

    protected <T extends Activity> T launch(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume. settle() then runs any
        // queries those steps queued.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> c) {
        return launch(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected void click(Activity activity, int id) {
        // Settles after the click, so a query the click starts has finished and its toast or
        // started intent is visible.
        activity.findViewById(id).performClick();
        settle();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
