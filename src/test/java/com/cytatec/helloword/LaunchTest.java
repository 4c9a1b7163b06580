/*
 * Checks where the launcher goes after the main looper is advanced by 200 ms. With nobody signed
 * in it starts the login screen and closes itself. After signing in with the seeded teacher
 * account it starts the teacher main screen.
 */
package com.cytatec.helloword;

import com.cytatec.helloword.activity.LauncherActivity;
import com.cytatec.helloword.activity.LoginActivity;
import com.cytatec.helloword.activity.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the launcher opens the login screen, or the stored role's main screen. */
public class LaunchTest extends AppTestCase {

    @Test
    public void withoutTokenOpensLogin() {
        LauncherActivity launcher = launch(LauncherActivity.class);
        // Advances the main looper clock by 200 ms so that messages posted with a delay up to that
        // long are run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withTokenOpensRoleMainScreen() throws Exception {
        signIn("13800000001", "123456");
        LauncherActivity launcher = launch(LauncherActivity.class);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(TeacherMainActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }
}
