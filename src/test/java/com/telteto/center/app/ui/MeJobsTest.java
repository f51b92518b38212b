package com.telteto.center.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;


import com.belsanex.ad.AdManager;
import com.belsanex.login.UserManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.pancard.crop.CropImageActivity;
import com.belsanex.task.TaskManager;
import com.ixnobex.feature.download.core.model.DownloadTask;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.ui.about.AboutActivity;
import com.telteto.center.app.ui.center.GameCenterActivity;
import com.telteto.center.app.ui.frm.update.UpdateFrm;
import com.telteto.center.app.ui.pay.AdTestActivity;
import com.telteto.center.app.ui.profile.ProfileActivity;
import com.telteto.center.app.ui.setting.SettingActivity;
import com.telteto.center.app.ui.simple.EditInfoActivity;
import com.telteto.center.app.widget.BtmMenuLayout;
import com.telteto.center.stub.server.UpdateArea;
import com.telteto.center.testing.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** The Me tab, settings, profile, about and the update dialog against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest extends ServerTestBase {

    /**
     * The map stored in the server's login.users state for u7; the profile tests read it to see
     * what the server changed.
     */
    private Map<String, Object> profile;

    @Before
    public void setUp() throws Exception {
        // The supplier creates the map the first time this state key is requested.
        Map<String, Map<String, Object>> profiles = server.state("login.users", LinkedHashMap::new);
        profile = new LinkedHashMap<>();
        profile.put("uid", "u7");
        profile.put("nickname", "Old Name");
        profile.put("gender", "F");
        profile.put("avatar_url", "");
        profiles.put("u7", profile);
        // The server resolves token t7 to u7, which must agree with the token on the app's user
        // below.
        server.state("login.tokens", java.util.concurrent.ConcurrentHashMap::new).put("t7", "u7");
        GameCenterUser user = new GameCenterUser();
        user.userId = "u7";
        user.token = "t7";
        user.nickname = "Old Name";
        user.gender = "F";
        user.identityType = "phone";
        // Same id, token, nickname and gender as the server's profile, so the app starts logged in
        // and in step with the server.
        UserManager.getInstance().setGameCenterUser(user);
    }

    @After
    public void tearDown() {
        // Clears the logged-in user so that a test which logs out or edits the user does not carry
        // that state into another test.
        UserManager.getInstance().setGameCenterUser(null);
    }

    @Test
    public void meTabShowsHeaderAndEntries() {
        // setup runs create, start and resume, so the bottom menu is ready to take a tab
        // selection.
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class).setup();
        GameCenterActivity main = controller.get();
        ((BtmMenuLayout) main.findViewById(R.id.menu_layout)).selectTag(GameCenterActivity.TAG_ME);
        // The idle runs the fragment transaction the tab switch posted, so the Me fragment's view
        // exists when it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag(GameCenterActivity.TAG_ME).getView();

        assertEquals("Old Name", text(me, R.id.center_me_name));
        // The id line is the user id with an "id: " prefix.
        assertEquals("id: u7", text(me, R.id.center_me_id));
        // Because the user is logged in, the login entry is hidden while settings and feedback
        // show.
        assertEquals(View.GONE, me.findViewById(R.id.center_me_login).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.center_me_setting).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.center_me_feedback).getVisibility());
        // tasks are on (the server's task list): the row with the user's money and coins shows
        waitUntil(() -> me.findViewById(R.id.center_me_user_task_info_rl).getVisibility() == View.VISIBLE, 5000);
        // The first activity is torn down before a second is built, so the second Me tab cannot
        // reuse its views.
        controller.pause().stop().destroy();

        // a Me tab made after the tasks loaded (as the earn tab loads them) shows the row as well
        TaskManager.getInstance().refresh(true);
        // The load is started outside any Me tab and waited for, so the tab built next finds the
        // tasks already loaded.
        waitUntil(() -> TaskManager.getInstance().getUserTaskInfo() != null && TaskManager.getInstance().isTaskReady(), 5000);
        ActivityController<GameCenterActivity> again = Robolectric.buildActivity(GameCenterActivity.class).setup();
        ((BtmMenuLayout) again.get().findViewById(R.id.menu_layout)).selectTag(GameCenterActivity.TAG_ME);
        shadowOf(Looper.getMainLooper()).idle();
        View meAgain = again.get().getSupportFragmentManager().findFragmentByTag(GameCenterActivity.TAG_ME).getView();
        waitUntil(() -> meAgain.findViewById(R.id.center_me_user_task_info_rl).getVisibility() == View.VISIBLE, 5000);
        again.pause().stop().destroy();
    }

    @Test
    public void settingsClearsCacheAndLogsOutAfterConfirm() throws Exception {
        // A plain activity is used only to reach the app's cache dir; the 4096-byte file gives the
        // cache something to clear.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        File junk = new File(app.getCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[4096]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();

        settings.findViewById(R.id.setting_clear_cache).performClick();
        // Both the deletion of the file and the "0KB" label are waited for, since the label may
        // update after the file is gone.
        waitUntil(() -> !junk.exists() && "0KB".equals(text(settings.getWindow().getDecorView(), R.id.setting_cache_size_tv)), 5000);

        View logoutRow = settings.findViewById(R.id.setting_log_out);
        assertEquals(View.VISIBLE, logoutRow.getVisibility());
        // The first click only asks; the assertion below shows the user is still logged in until
        // the sure button is clicked.
        logoutRow.performClick();
        assertTrue(UserManager.getInstance().isLoggedIn());
        settings.findViewById(R.id.logout_sure_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout takes effect once the sure button is clicked and the looper has run the posted
        // work.
        assertFalse(UserManager.getInstance().isLoggedIn());
        // After logout, the same row view is hidden.
        assertEquals(View.GONE, logoutRow.getVisibility());
    }

    @Test
    public void profileEditsNicknameAndGenderAndKeepsThemAfterReopening() {
        ActivityController<ProfileActivity> first = openProfile();
        ProfileActivity profileScreen = first.get();

        // A whitespace-only nickname goes first; the single update request counted below shows
        // that only "New Name" led to a request.
        editNickname(profileScreen, "   ");
        editNickname(profileScreen, "New Name");
        // the stand-in logs a request once it has answered it, after the profile changed
        waitUntil(() -> "New Name".equals(profile.get("nickname")) && !server.requests("user/update").isEmpty(), 5000);
        assertEquals(1, server.requests("user/update").size());

        profileScreen.findViewById(R.id.rv_gender).performClick();
        // Opens the gender picker and chooses male, which the server stores as "M".
        profileScreen.findViewById(R.id.gender_male).performClick();
        waitUntil(() -> "M".equals(profile.get("gender")), 5000);
        first.pause().stop().destroy();

        // A fresh profile screen loads the user again through openProfile, so the texts below
        // reflect what the server kept, not what the first screen held.
        ProfileActivity reopened = openProfile().get();
        waitUntil(() -> "New Name".equals(text(reopened.getWindow().getDecorView(), R.id.tx_nickname)), 5000);
        // The gender is shown as the male string resource, not as the server's "M".
        assertEquals(reopened.getString(R.string.male), text(reopened.getWindow().getDecorView(), R.id.tx_gender));
    }

    @Test
    public void editedNicknameIsTheOneTheLogInCheckAnswers() {
        // The edit goes through the editor screen, then the test waits for the app's user object
        // to carry the new name.
        editNickname(openProfile().get(), "New Name");
        waitUntil(() -> "New Name".equals(UserManager.getInstance().getCurrentUser().nickname), 5000);
        GameCenterUser edited = UserManager.getInstance().getCurrentUser();
        UserManager.refreshLoginState(); // the check the app makes at each start
        waitUntil(() -> UserManager.getInstance().getCurrentUser() != edited, 5000); // the check's answer is the app's user now
        // Waiting on object identity rather than on the name makes sure the user checked here is
        // the one the login check installed.
        assertEquals("New Name", UserManager.getInstance().getCurrentUser().nickname);
    }

    @Test
    public void aboutOpensFromSettings() {
        // Built without an intent; the about click is checked through the intent it starts.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_us).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("V 1.0.2.9", text(about.getWindow().getDecorView(), R.id.about_app_ver));
        assertEquals(about.getString(R.string.about_app_tx), text(about.getWindow().getDecorView(), R.id.top_title_text));
    }

    /** With the server's debug switch on, ten quick taps on the icon and one on the name open the test panel. */
    @Test
    public void aboutTestPanelOpensTheAdTestWhichShowsAnAd() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            about.findViewById(R.id.act_about_app_ic).performClick(); // each within 500 ms: the clock stands
        }
        // The name click sits inside the polled condition, so it is repeated on each check until
        // the panel shows.
        waitUntil(() -> {
            about.findViewById(R.id.act_about_app_name).performClick();
            return about.findViewById(R.id.test_mode_para_set_ll).getVisibility() == View.VISIBLE;
        }, 5000);

        // The ad test screen is built from the intent this click starts.
        about.findViewById(R.id.activity_about_ad_test).performClick();
        AdTestActivity adTest = Robolectric.buildActivity(AdTestActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The count option opens a list dialog, and choosing its first item is what loads the ad.
        adTest.findViewById(R.id.str_test_ad_count).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // loads it
        // The named placement must be ready before the show click below.
        waitUntil(() -> AdManager.getInstance().isReady("game_page_game_exit_interstitial"), 5000);
        adTest.findViewById(R.id.test_ad).performClick();
        // The ending of the info text reports that the ad closed and completed.
        waitUntil(() -> text(adTest.getWindow().getDecorView(), R.id.info).endsWith("ad is closed. is complete: true"), 5000);
    }

    @Test
    public void updateDialogOffersNewerVersionAndConfirmDownloadsItsApk() {
        // Publishes 9.9.9 on the server before the activity is built, so the update check sees it.
        UpdateArea.publish(server, "9.9.9", false);
        GameCenterActivity main = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        ((BtmMenuLayout) main.findViewById(R.id.menu_layout)).selectTag(GameCenterActivity.TAG_ME);
        // past the tab's guard against repeated taps, which counts from the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // After this click, the wait below looks for an UpdateFrm in frame_layout showing the new
        // version number.
        main.findViewById(R.id.center_me_update_app).performClick();
        waitUntil(() -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            return shown instanceof UpdateFrm && shown.getView() != null && "9.9.9".equals(text(shown.getView(), R.id.frm_update_ver));
        }, 5000);

        main.findViewById(R.id.frm_update_btn).performClick();
        // The task is found by the end of its url, which carries the published version. Completion
        // alone is not enough: the file must also be non-empty.
        waitUntil(() -> {
            DownloadTask apk = DownloadManager.getInstance().getTasks().stream()
                    .filter(t -> t.url.endsWith("vapi/app/apk?ver=9.9.9")).findFirst().orElse(null);
            return apk != null && apk.state == DownloadTask.STATE_COMPLETED && new File(apk.filePath).length() > 0;
        }, 5000);
    }

    @Test
    public void profileAvatarFromGalleryIsCroppedAndUploaded() throws Exception {
        ProfileActivity screen = openProfile().get();
        // A 64 by 48 PNG written to the cache dir is the picture returned from the gallery.
        File png = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.rv_portrait).performClick();
        screen.findViewById(R.id.lv_gallery).performClick();
        // storage is asked for first, as on a fresh install; the user allows it
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen.getApplication()).grantPermissions(storage);
        // Robolectric answers neither the permission request nor the gallery intent, so the grant,
        // the permission callback and the gallery's result are all delivered by hand.
        screen.onRequestPermissionsResult(10015, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The result's data is a file uri of the PNG written above.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent cropStart = shadowOf(screen).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart).setup().get();
        // The Crop button is reached by its position in the crop screen's layout, so a layout
        // change there breaks this lookup.
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) cropRoot.getChildAt(1)).getChildAt(1).performClick(); // the Crop button
        // The crop screen's result code and data are passed to the profile screen as the answer to
        // the intent that started it.
        shadowOf(screen).receiveResult(cropStart, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // the server gave a new avatar url and the app keeps it as the user's
        waitUntil(() -> !"".equals(profile.get("avatar_url"))
                && profile.get("avatar_url").equals(UserManager.getInstance().getCurrentUser().avatarUrl), 5000);
        // Read after the wait, so this holds the url the server gave.
        String url = (String) profile.get("avatar_url");
        // The upload is a multipart body whose avatar part has a filename starting with
        // "cropped_".
        assertTrue(server.requests("user/avatar").get(0).body.contains("name=\"avatar\"; filename=\"cropped_"));
        // The gallery view is gone from the screen, so the lookup returns null. The wait below
        // then matches a GET whose path and file parameter rebuild the end of the new url and that
        // was answered with 200.
        assertNull(screen.findViewById(R.id.lv_gallery)); // the picker panel closed
        // the profile screen loads the new avatar from its url
        waitUntil(() -> server.requests().stream().anyMatch(r -> "GET".equals(r.method) && url.endsWith(r.path + "?file=" + r.param("file"))
                && r.responseCode() == 200), 5000);
    }

    /**
     * Opens the profile screen as the Me tab does, with from=me_profile, and returns its
     * controller. It waits until the server has logged a user/info request, which happens once the
     * server has answered, then idles so the answer's UI update runs.
     */
    private ActivityController<ProfileActivity> openProfile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("from", "me_profile");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        waitUntil(() -> server.requests("user/info").size() > 0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Opens the nickname editor from the profile, types the text, saves, and hands the result back. */
    private void editNickname(ProfileActivity profileScreen, String typed) {
        profileScreen.findViewById(R.id.rv_nickname).performClick();
        Intent started = shadowOf(profileScreen).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), started.getComponent().getClassName());
        EditInfoActivity editor = Robolectric.buildActivity(EditInfoActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.et_info)).setText(typed);
        editor.findViewById(R.id.tv_save).performClick();
        // Robolectric does not deliver the editor's result by itself, so its result code and data
        // are passed to the profile screen for the intent that started it.
        shadowOf(profileScreen).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if the id is missing (null pointer) or if the view is not a TextView (cast).
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
