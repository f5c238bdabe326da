/*
 * Drives the session player screen as a device reaches it: each test launches the home screen,
 * taps a card and builds SesionesdeMusica from the intent that tap started, so the player reads
 * the extras the real home screen set. Every track decodes to LENGTH milliseconds. The shared idle
 * moves the looper clock, which advances playback, the seek bar, the sleep countdown and the
 * delayed interstitial. Private state, the player and the interstitial ad, is read by reflection
 * through field. The home controller kept in home lets a test bring the home screen back and check
 * what it counts on return.
 */
package com.norvato.naturalsound;

import static com.norvato.naturalsound.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SesionesdeMusicaTest {
    /**
     * 600 000 ms is ten minutes, longer than any test idles on one track (the longest is 120.5 s
     * in the sleep-timer test).
     */
    static final int LENGTH = 600_000;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and used after it, to check the home screen's ads or to resume home once a
     * session has closed.
     */
    ActivityController<MainActivity> home;

    @Before
    public void decodeTracks() {
        // The device's decoder is the host's part: each track is known to it with the same length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
    }

    /** Taps card n on the home screen and starts the player screen it asks for. */
    ActivityController<SesionesdeMusica> open(int n) {
        // A fresh home launch for each open, so the preferences the card tap writes are the ones
        // the player screen then reads.
        home = MainActivityTest.launch();
        MainActivity main = home.get();
        main.findViewById(main.getResources().getIdentifier("sesion" + n, "id", app.getPackageName())).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Pausing and stopping home first matches a device covering it, so a later restart of home
        // goes through onRestart.
        home.pause().stop();
        return Robolectric.buildActivity(SesionesdeMusica.class, intent).setup();
    }

    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones; the cast to T is unchecked, so a wrong type fails where the result is used.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static MediaPlayer player(SesionesdeMusica activity) throws Exception {
        return field(activity, "player");
    }

    static SesionesdeMusica playing(ActivityController<SesionesdeMusica> controller) {
        SesionesdeMusica activity = controller.get();
        // playuno toggles playback, so calling playing on a screen that is already playing pauses
        // it.
        activity.findViewById(R.id.playuno).performClick();
        return activity;
    }

    @Test
    public void openingSessionShowsItsImageAndTrackLength() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.sesion3fondodelmar), new ShadowMediaPlayer.MediaInfo(4321, 0));
        SesionesdeMusica activity = open(3).get();
        View photo = activity.findViewById(R.id.fotosesion);
        // getCreatedFromResId tells which drawable resource the background was loaded from, so the
        // image is checked by resource id, not by pixels.
        assertEquals(R.drawable.session3, shadowOf(photo.getBackground()).getCreatedFromResId());
        assertEquals(4321, ((SeekBar) activity.findViewById(R.id.seekBar1)).getMax());
        assertEquals(4321, player(activity).getDuration());
    }

    @Test
    public void playButtonTogglesLoopingPlaybackAndSeekBarFollows() throws Exception {
        ActivityController<SesionesdeMusica> controller = open(1);
        SesionesdeMusica activity = playing(controller);
        Button play = activity.findViewById(R.id.playuno);
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        assertTrue(player(activity).isPlaying());
        assertTrue(player(activity).isLooping());
        assertEquals(activity.getString(R.string.pause_str1), play.getText().toString());
        assertEquals(R.drawable.pause1, shadowOf(play.getBackground()).getCreatedFromResId());
        // The player's position follows the looper clock, so progress reaching 3000 after 3000 ms
        // shows the bar is refreshed from the player while it plays.
        idle(3000);
        assertEquals(3000, seekBar.getProgress());

        play.performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(activity.getString(R.string.play_str1), play.getText().toString());

        // Turning the device while playing makes a new screen; the old one's player is released.
        play.performClick();
        MediaPlayer old = player(activity);
        // recreate destroys this activity and builds a new one; the idle gives queued work a
        // second to run before the old player is checked.
        controller.recreate();
        idle(1000);
        // END is the state a MediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    /** A finger put down and lifted at the middle of the view, through its window as a device sends it. */
    static void tapMiddle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view in window coordinates; for example, a bar 1000 px wide starting at x
        // 0 is tapped at x 500.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // DOWN and UP share one timestamp, so the tap has no duration and no movement.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sent to the root view, so the events go through normal dispatch and hit-testing as a
            // touch on the screen would, not straight into the SeekBar.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    @Test
    public void touchingSeekBarWhilePlayingMovesPlayback() throws Exception {
        SesionesdeMusica activity = playing(open(2));
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        idle(1000);
        tapMiddle(seekBar);
        idle(1000);
        // LENGTH / 3 is 200 000: a tap at the middle gives about 300 000, and the lower bound
        // leaves room for the bar's padding and the second of play after the tap.
        assertTrue(player(activity).getCurrentPosition() > LENGTH / 3);
        assertTrue(seekBar.getProgress() > LENGTH / 3);
    }

    Dialog sleepDialog(SesionesdeMusica activity) {
        activity.findViewById(R.id.sleepmode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sleepTimerCountsDownThenStopsAndClosesSession() throws Exception {
        SesionesdeMusica activity = playing(open(4));
        Button sleep = activity.findViewById(R.id.sleepmode);
        Dialog dialog = sleepDialog(activity);
        // OK with the time field still empty keeps the dialog open and the button enabled.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(sleep.isClickable());

        ((EditText) dialog.findViewById(R.id.editTimer)).setText("2");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(sleep.isClickable());
        // 120 s minus 30.5 s leaves 89.5 s, which shows as 00:01:29.
        idle(30_500);
        assertEquals("00:01:29", sleep.getText().toString());

        // A further 90 s brings the total to 120.5 s, past the two minutes.
        idle(90_000);
        assertFalse(player(activity).isPlaying());
        assertTrue(activity.isFinishing());
        // The same "vuelvesesion" value a back press leaves, so the home screen counts a timer
        // close as a return from a session.
        assertEquals("2", app.getSharedPreferences("lassesiones", 0).getString("vuelvesesion", null));
    }

    @Test
    public void sleepModeWhileNotPlayingSaysSo() {
        SesionesdeMusica activity = open(5).get();
        Dialog dialog = sleepDialog(activity);
        // With nothing playing, the dialog has no time field.
        assertNull(dialog.findViewById(R.id.editTimer));
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backgroundPlayGoesHomeAndNotifiesWhilePlaying() {
        ActivityController<SesionesdeMusica> controller = open(6);
        SesionesdeMusica activity = controller.get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // While nothing plays, background play starts nothing and a pause posts no notification.
        activity.findViewById(R.id.comodefondo).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause();
        assertEquals(0, shadowOf(manager).size());

        controller.resume();
        // With playback running, the same button sends the user to the launcher through a HOME
        // intent.
        playing(controller).findViewById(R.id.comodefondo).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The notification appears on pause, not on the click, and in this test only when playback
        // was running.
        controller.pause();
        Notification notification = shadowOf(manager).getNotification(1);
        // The title joins the literal "Escuchando " with the session's name string, here sesion6
        // for card 6.
        assertEquals("Escuchando " + app.getString(R.string.sesion6), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.volveryparar), shadowOf(notification).getContentText());
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SesionesdeMusica.class.getName(), reopen.getComponent().getClassName());
    }

    @Test
    public void backStopsPlaybackClosesAndIsCountedAtHome() throws Exception {
        // Preset to 3, so the single return below shows as 4.
        app.getSharedPreferences("votar", 0).edit().putString("salelodevotar", "3").commit();
        ActivityController<SesionesdeMusica> controller = open(7);
        SesionesdeMusica activity = playing(controller);
        // Unlike back on the home screen, back here finishes at once, with no dialog, and stops
        // the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(player(activity).isPlaying());
        assertEquals("2", app.getSharedPreferences("lassesiones", 0).getString("vuelvesesion", null));

        // Destroying the session and then restarting home replays what a device does after back;
        // home then adds one to the count.
        controller.pause().stop().destroy();
        home.restart().start().resume();
        assertEquals("4", app.getSharedPreferences("votar", 0).getString("salelodevotar", null));
    }

    @Test
    public void bannersShowAndInterstitialShowsFiveSecondsAfterOpening() throws Exception {
        SesionesdeMusica activity = open(8).get();
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        assertTrue(((LinearLayout) home.get().findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        boolean[] displayed = new boolean[1];
        // The home screen loads an interstitial too, so both screens create one.
        assertTrue(((InterstitialAd) field(home.get(), "interstitialAd")).isAdLoaded());
        InterstitialAd interstitial = field(activity, "interstitialAd");
        assertTrue(interstitial.isAdLoaded());
        // Replacing the listener after loading is enough, since InterstitialAd.show here calls
        // whichever listener is set when it runs.
        interstitial.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDisplayed(Ad ad) { displayed[0] = true; }
            public void onInterstitialDismissed(Ad ad) { }
            public void onError(Ad ad, AdError adError) { }
            public void onAdLoaded(Ad ad) { }
            public void onAdClicked(Ad ad) { }
            public void onLoggingImpression(Ad ad) { }
        });
        // Not shown 4000 ms after opening but shown at 5000 ms, so the delay falls between 4 and 5
        // seconds.
        idle(4000);
        assertFalse(displayed[0]);
        idle(1000);
        assertTrue(displayed[0]);
    }
}
