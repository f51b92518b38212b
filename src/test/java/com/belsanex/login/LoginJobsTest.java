/*
 * Drives the log-in screens under Robolectric against the test server from ServerTestBase, and
 * checks both the app's UserManager singleton and the server's recorded state and requests. Every
 * test starts and ends with no user set, and the resend countdown singleton is reset afterwards,
 * because these singletons outlive one test in the process. The tests cover a wrong phone code
 * followed by the right one, a kept session through a restart and a logout, the Facebook and
 * Google buttons, and a must-login screen that succeeds without reporting a cancel. Helpers open
 * the log-in screen and seed the server's user and token maps.
 */
package com.belsanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanex.login.logic.ResendCountdown;
import com.belsanex.login.manager.LoginManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.login.store.UserStore;
import com.belsanex.login.ui.code.CodeActivity;
import com.belsanex.login.ui.login.LoginActivity;
import com.telteto.center.testing.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** Log-in by phone code, the kept session and logout, Facebook/Google log-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerTestBase {

    /**
     * The context the log-in screens are launched from; shadowOf(app) reads the activities it
     * started.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears any user a previous test left on the process-wide UserManager, so isLoggedIn
        // starts false.
        UserManager.getInstance().setGameCenterUser(null);
    }

    @After
    public void tearDown() {
        UserManager.getInstance().setGameCenterUser(null);
        // ResendCountdown is a singleton, so a countdown started by a code request here would
        // otherwise carry into the next test.
        ResendCountdown.getInstance().reset();
    }

    @Test
    public void phoneGetsCodeWrongCodeShowsErrorRightCodeLogsIn() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.cm_login_et_phone)).setText("9876543210");
        login.findViewById(R.id.cm_login_tv_get_sms_code).performClick();
        // The code screen opens only after the server answers the code request on another thread,
        // so the test polls for up to 5 s.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        Intent codeIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(CodeActivity.class.getName(), codeIntent.getComponent().getClassName());
        // The server keeps each sent code under the full number: the typed 9876543210 is stored as
        // +919876543210, so the app adds the +91 prefix.
        String code = (String) ((Map<?, ?>) server.state().get("login.codes")).get("+919876543210");

        CodeActivity codeScreen = Robolectric.buildActivity(CodeActivity.class, codeIntent).setup().get();
        EditText codeField = codeScreen.findViewById(R.id.verify_code_et);
        // A wrong code one above the right one, kept to four digits: "0420" gives "0421", and
        // "9999" wraps to "0000". Setting the text is enough to submit it, because no button is
        // clicked.
        codeField.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        TextView error = codeScreen.findViewById(R.id.err_msg_tv);
        waitUntil(() -> codeScreen.getString(R.string.login_err_wrong_code).contentEquals(error.getText()), 5000);
        assertFalse(UserManager.getInstance().isLoggedIn());

        codeField.setText(code);
        waitUntil(codeScreen::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(codeScreen).getResultCode());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("+919876543210", UserManager.getInstance().getCurrentUser().phone);
    }

    @Test
    public void unknownTokenSignsOutKeptSessionSurvivesRestartUntilLogout() {
        // The server knows this user only by token t-20001, so a kept copy with another token is
        // refused, and the refresh signs out and clears the stored user.
        Map<String, Object> user = serverUser("20001", "t-20001");
        GameCenterUser stale = appUser(user);
        stale.token = "t-unknown";
        UserManager.getInstance().setGameCenterUser(stale);
        UserManager.refreshLoginState();
        waitUntil(() -> !UserManager.getInstance().isLoggedIn(), 5000);
        assertNull(UserStore.load());

        // A fresh UserManager, as after a restart, reads the kept user back and starts logged in.
        UserManager.getInstance().setGameCenterUser(appUser(user));
        UserManager restarted = new UserManager();
        assertTrue(restarted.isLoggedIn());
        assertEquals("20001", restarted.getCurrentUser().userId);
        // appUser leaves the nickname empty, so "Server Name" appearing shows that the server
        // accepted the token and its answer was applied.
        UserManager.refreshLoginState();
        waitUntil(() -> "Server Name".equals(UserManager.getInstance().getCurrentUser().nickname), 5000);
        assertTrue(UserManager.getInstance().isLoggedIn());

        UserManager.logout();
        // Logout reaches the server, which drops the token, and it also clears the live session
        // and the stored one.
        waitUntil(() -> server.requests("account/logout").size() == 1, 5000);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(new UserManager().isLoggedIn());
        assertFalse(((Map<?, ?>) server.state().get("login.tokens")).containsKey("t-20001"));
    }

    @Test
    public void facebookAndGoogleButtonsLogInWithTheStandInAccounts() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.cm_login_rv_login_with_facebook).performClick();
        waitUntil(() -> UserManager.getInstance().isLoggedIn(), 5000);
        assertEquals("facebook", UserManager.getInstance().getCurrentUser().identityType);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertTrue(bind.getBooleanExtra("bind_phone", false));

        // Logs out locally so that the second screen starts without a user.
        UserManager.getInstance().setGameCenterUser(null);
        LoginActivity second = openLogin();
        second.findViewById(R.id.cm_login_rv_login_with_google).performClick();
        Intent signIn = shadowOf(second).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // The sign-in activity never runs here, so the test hands back an OK result with an empty
        // intent to finish the Google flow.
        shadowOf(second).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        waitUntil(() -> UserManager.getInstance().isLoggedIn(), 5000);
        assertEquals("google", UserManager.getInstance().getCurrentUser().identityType);
        // Each social log-in created its own server user, so the map holds two.
        assertEquals(2, ((Map<?, ?>) server.state().get("login.users")).size());
    }

    @Test
    public void mustLogInThatSucceedsTellsNoOneItWasCancelled() {
        // Links this Facebook identity to user 30001, so the Facebook log-in below returns that
        // existing user.
        serverUser("30001", "t-30001").put("third_id", "facebook:100000000000001");
        // An array, so the anonymous listener can change the count.
        int[] cancels = {0};
        LoginManager.getInstance().addListener(new LoginListener() {
            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        // the must-login screen, as LoginManager.updateOrRelaunchLogin opens it
        LoginActivity.launch(app, false, true, true, false, "must_login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.cm_login_rv_login_with_facebook).performClick();
        // The must-login screen finishes itself once the log-in succeeds.
        waitUntil(login::isFinishing, 5000);
        assertEquals("30001", UserManager.getInstance().getCurrentUser().userId);
        assertEquals(0, cancels[0]);
    }

    /** Opens the log-in screen the way the Me tab does. */
    private LoginActivity openLogin() {
        // launchLogin only starts the intent; Robolectric doesn't create the activity, so it is
        // built from the intent here.
        UserManager.launchLogin(app, "me_login");
        Intent intent = shadowOf(app).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waits for the screen's nations request, so callers act only after the country list has
        // been asked for.
        waitUntil(() -> server.requests("account/nations").size() > 0, 5000);
        return login;
    }

    private Map<String, Object> serverUser(String uid, String token) {
        // The factory runs only when the map is absent, so users added by later calls land in the
        // same map.
        Map<String, Map<String, Object>> users = server.state("login.users", LinkedHashMap::new);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("nickname", "Server Name");
        user.put("phone", "+911234567890");
        user.put("identity_type", "phone");
        user.put("token", token);
        users.put(uid, user);
        // Maps each token to its uid; the refresh accepts only tokens listed here, and logout
        // removes them.
        Map<String, Object> tokens = server.state("login.tokens", java.util.concurrent.ConcurrentHashMap::new);
        tokens.put(token, uid);
        return user;
    }

    private static GameCenterUser appUser(Map<String, Object> user) {
        GameCenterUser u = new GameCenterUser();
        u.userId = (String) user.get("uid");
        u.token = (String) user.get("token");
        u.phone = (String) user.get("phone");
        u.nickname = "";
        u.identityType = "phone";
        return u;
    }
}
