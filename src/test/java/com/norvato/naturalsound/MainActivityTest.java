/*
 * Drives the home screen under Robolectric through the inputs a device gives: launching it from
 * the manifest's launcher entry, tapping session cards, sliding the navigation drawer, pressing
 * back and cycling the lifecycle as when a session screen closes. The helpers launch, openDrawer,
 * backDialog and returnFromSession each build on the step before. nextStarted pops the queue of
 * started activities, so each assertion sees the intent from the click just before it. The
 * preferences "lassesiones" and "votar" carry the state the screen reads and writes across those
 * steps, and Robolectric gives every test a fresh application.
 */
package com.norvato.naturalsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used both to look up the card ids "sesion1" to "sesion12" by name and to build the expected
     * store links.
     */
    static final String PACKAGE = "com.norvato.naturalsound";
    /**
     * JUnit makes a new instance per test and Robolectric a new application, so preferences
     * written through this start empty in every test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity named by the manifest's launcher entry, as a device would. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry stops pointing at MainActivity, since every test below
        // assumes it does.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate and resume and makes the window visible, so views
        // are laid out and isShown can pass.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Drops whatever the screen started while launching, so a test's first nextStarted returns
        // the intent from its own click rather than a leftover.
        shadowOf(app).clearNextStartedActivities();
        return controller;
    }

    SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE; the app opens the same named files, so edits made here
        // are what the activity reads.
        return app.getSharedPreferences(name, 0);
    }

    Intent nextStarted(Activity activity) {
        // Takes the oldest started intent off the queue, so two calls after two clicks return them
        // in click order; null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then, which
        // drives the app's delayed and repeating posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsCardsAdsAndDrawerRequestsPermissionsAndResetsSession() {
        // Seeded with values other than those launch writes, so the last two assertions prove that
        // launch reset them: "7" becomes "0" and "2" becomes "1".
        prefs("lassesiones").edit().putString("quesesiones", "7").putString("vuelvesesion", "2").commit();
        MainActivity activity = launch().get();

        for (int n = 1; n <= 12; n++) {
            // getIdentifier gives 0 for an unknown name, findViewById then returns null, and the
            // test fails on card.isShown().
            int id = activity.getResources().getIdentifier("sesion" + n, "id", PACKAGE);
            CardView card = activity.findViewById(id);
            assertTrue(card.isShown());
        }
        assertTrue(activity.findViewById(R.id.toolbarmain).isShown());
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNotNull(activity.findViewById(R.id.nav_view));

        // Request code 1 is the code that emptyPermissionResultClosesActivity passes back to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        assertEquals("0", prefs("lassesiones").getString("quesesiones", null));
        assertEquals("1", prefs("lassesiones").getString("vuelvesesion", null));
    }

    @Test
    public void tappingCardStoresSessionAndOpensPlayer() {
        MainActivity activity = launch().get();
        // Each click stores the card's number as a string and starts the player; the second click
        // checks that "12" replaces "3".
        activity.findViewById(R.id.sesion3).performClick();
        assertEquals("3", prefs("lassesiones").getString("quesesiones", null));
        assertEquals(SesionesdeMusica.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.sesion12).performClick();
        assertEquals("12", prefs("lassesiones").getString("quesesiones", null));
        assertEquals(SesionesdeMusica.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /** Runs the frames that a device draws while the drawer slides; Robolectric draws none. */
    static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms, and each computeScroll moves the drawer one step
        // toward its target, so the settle animation ends before the open or closed check.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            idle(16);
        }
    }

    DrawerLayout openDrawer(MainActivity activity) {
        // The toolbar's menu image opens the drawer, not a swipe; slide then finishes the
        // animation.
        activity.findViewById(R.id.menuimage).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    @Test
    public void menuImageOpensDrawer() {
        openDrawer(launch().get());
    }

    void assertEntryOpens(MainActivity activity, int entry, String uri) {
        // Reopens the drawer first, so the helper can be called several times in a row on one
        // activity.
        DrawerLayout drawer = openDrawer(activity);
        activity.findViewById(entry).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Title and subject are compared as literal text, so changing that text in the app breaks
        // this check.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Natural Sound", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the end of the share text is fixed; whatever comes before the store link may
        // change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));
    }

    @Test
    public void drawerEntriesShareRateAndOpenLinksThenClose() {
        MainActivity activity = launch().get();
        DrawerLayout drawer = openDrawer(activity);
        // Share is checked inline because it starts a chooser, not the VIEW intent that
        // assertEntryOpens expects.
        activity.findViewById(R.id.linearshare).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertShareChooser(nextStarted(activity));

        assertEntryOpens(activity, R.id.linearrateus, "market://details?id=" + PACKAGE);
        // The privacy and more-apps links come from string resources, so this check follows
        // whatever those resources hold.
        assertEntryOpens(activity, R.id.linearprivacy, activity.getString(R.string.policy));
        assertEntryOpens(activity, R.id.linearmoreapp, activity.getString(R.string.moreapp));
    }

    @Test
    public void drawerEntryWithNoAppToOpenItShowsToast() {
        MainActivity activity = launch().get();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device with no store app.
        shadowOf(app).checkActivities(true);
        openDrawer(activity);
        activity.findViewById(R.id.linearrateus).performClick();
        // The expected text begins with a space, so it must match the app's message character for
        // character.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    Dialog backDialog(MainActivity activity) {
        // Back does not close the screen at once; it shows a dialog whose buttons decide what
        // happens.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backShowsExitDialogWhoseButtonsRateShareAndExit() {
        MainActivity activity = launch().get();
        backDialog(activity).findViewById(R.id.dialog_rate).performClick();
        assertEquals("market://details?id=" + PACKAGE, nextStarted(activity).getDataString());

        Dialog dialog = backDialog(activity);
        // dialog_ok dismisses the dialog and shares, and the activity stays open; dialog_cancel
        // below is the button that finishes it.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertShareChooser(nextStarted(activity));
        assertFalse(activity.isFinishing());

        backDialog(activity).findViewById(R.id.dialog_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Stores what SesionesdeMusica's back stores, then brings the home screen back to the front. */
    void returnFromSession(ActivityController<MainActivity> controller) {
        // Written before the restart, so the resume that follows sees the same value a back press
        // on the player screen leaves.
        prefs("lassesiones").edit().putString("vuelvesesion", "2").commit();
        // Goes through onRestart, as when a covering screen closes; a plain pause and resume skips
        // it.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void ratingPromptShowsOnSixthCountOfSessionReturnsOnly() {
        // A prompt is expected only with "voto" at "2"; noRatingPromptWithoutVote covers "1".
        prefs("votar").edit().putString("voto", "2").commit();
        ActivityController<MainActivity> controller = launch();
        // Each return adds one and four returns reach "5", so launch leaves the count at 1; if the
        // extra pause and resume counted too, it would reach 9.
        for (int i = 0; i < 4; i++) {
            returnFromSession(controller);
            // Another resume, such as coming back from the share chooser, is no return from a session.
            controller.pause().resume();
        }
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertEquals("5", prefs("votar").getString("salelodevotar", null));

        // The fifth return would make 6, so the prompt shows and the count restarts at "1".
        returnFromSession(controller);
        assertEquals("1", prefs("votar").getString("salelodevotar", null));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        // A device adds the popup only with the home screen's window as its parent.
        assertNotNull(((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).token);
        assertEquals(app.getString(R.string.masapps), ((TextView) content.findViewById(R.id.titulo)).getText().toString());
        assertEquals(app.getString(R.string.paramasapps), ((TextView) content.findViewById(R.id.subtitulo)).getText().toString());
        assertEquals(app.getString(R.string.si), ((TextView) content.findViewById(R.id.buttonok)).getText().toString());

        // OK opens the developer page on the store's website, not the market listing that rate
        // uses.
        content.findViewById(R.id.buttonok).performClick();
        Intent store = nextStarted(controller.get());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        content.findViewById(R.id.buttoncancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void noRatingPromptWithoutVote() {
        prefs("votar").edit().putString("voto", "1").commit();
        ActivityController<MainActivity> controller = launch();
        // Five returns would bring the prompt with "voto" at "2"; with "1" the count stays at "1"
        // and no popup is made.
        for (int i = 0; i < 5; i++) {
            returnFromSession(controller);
        }
        assertEquals("1", prefs("votar").getString("salelodevotar", null));
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void emptyPermissionResultClosesActivity() {
        MainActivity activity = launch().get();
        // Android passes empty arrays when a permission request is interrupted; for request code 1
        // this finishes the screen.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }
}
