/*
 * Drives MainActivity through its lifecycle and checks what each step leaves behind. That covers
 * the system bars and keep-screen-on flag, the render thread and ads across pause and resume, and
 * the preferences written on pause and on back. It also covers the first-run rules dialog, the
 * consent request and ad setup, and the sound pool. The helpers read state from the window, from
 * the ad loader's three holders, and from ad-view fields by reflection, asserting along the way
 * that status and navigation bars agree and that the three ads agree. A shadow records the consent
 * update request's arguments in static fields and then runs the real method through a reflector.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;

import app.ads.AdBanner;
import app.ads.AdLoader;
import app.consent.ConsentParams;
import app.score.CounterCell;
import app.settings.AdHolder;
import app.settings.PrefsStore;
import app.surface.RenderThread;
import app.widget.ConsentErrorListener;
import app.widget.ConsentInfoListener;

/**
 * J02 full screen, J04 pause/resume, J06 quit, J07 first-run rules, J08 consent and ads, J32 sound;
 * then the bars' and the rules dialog's rules.
 */
public class LifecycleTest extends GameTest {

    private boolean barsShown() {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        boolean status = insets.isVisible(WindowInsets.Type.statusBars());
        // Both bar types must match, so one boolean can stand for the pair.
        assertEquals(status, insets.isVisible(WindowInsets.Type.navigationBars()));
        return status;
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void tapDecor() {
        // performClick runs the decor view's click listener, the way a tap on the background
        // would.
        activity.getWindow().getDecorView().performClick();
    }

    private AdView[] adViews() {
        AdLoader loader = game.adManager.loader;
        AdHolder[] holders = {loader.firstHolder, loader.secondHolder, loader.thirdHolder};
        AdView[] views = new AdView[3];
        for (int i = 0; i < 3; i++) {
            // The cast fails if a holder keeps anything other than an AdView.
            views[i] = (AdView) holders[i].adView;
        }
        return views;
    }

    private static boolean adState(AdView[] views, String field) {
        // Reads the named field of each view by reflection and fails unless all three hold the
        // same value, which is then returned.
        boolean all = ReflectionHelpers.getField(views[0], field);
        for (AdView v : views) {
            assertEquals(all, ReflectionHelpers.getField(v, field));
        }
        return all;
    }

    @Test
    public void j02FullScreenBarsAndScreenOn() {
        assertNull(activity.getSupportActionBar());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The start posts the hide 300 ms after onCreate, a little before this test's clock.
        assertTrue(barsShown());
        // At 100 ms the bars are still up, and by 400 ms the posted hide has run.
        idle(100);
        assertTrue(barsShown());
        idle(300);
        assertFalse(barsShown());
        assertTrue(keepsScreenOn());

        // Each decor tap flips the bars, and the new state is checked 300 ms later.
        tapDecor();
        idle(300);
        assertTrue(barsShown());
        tapDecor();
        idle(300);
        assertFalse(barsShown());

        tapDecor();
        idle(300);
        // The bars were just brought back; pause clears keep-screen-on, and resume alone does not
        // set it again.
        controller.pause();
        assertFalse(keepsScreenOn());
        controller.resume();
        assertFalse(keepsScreenOn());
        // Regaining focus sets the flag and shows the bars, which hide again 300 ms later.
        activity.onWindowFocusChanged(true);
        assertTrue(keepsScreenOn());
        assertTrue(barsShown());
        idle(300);
        assertFalse(barsShown());
    }

    @Test
    public void barsShowAndHideCancelEachOther() {
        // Waiting 500 ms lets the start's own hide run first.
        idle(500);
        // A tap that shows the bars drops a hide still pending.
        tapDecor();
        idle(100);
        tapDecor();
        idle(100);
        // After the third tap, a second is enough for anything pending to run, and the bars end up
        // shown.
        tapDecor();
        idle(1000);
        assertTrue(barsShown());
        assertTrue(activity.barsHidden);
        // Focus returning while a show is pending drops the show.
        tapDecor();
        idle(1000);
        tapDecor();
        idle(100);
        activity.onWindowFocusChanged(true);
        // For a full second, checked every 100 ms, the dropped show never lands.
        for (int i = 0; i < 10; i++) {
            idle(100);
            assertFalse(barsShown());
        }
        assertFalse(activity.barsHidden);
    }

    @Test
    public void j04PauseStopsDrawingAndSavesResumeDrawsAgain() {
        AdView[] ads = adViews();
        RenderThread before = view.renderThread;
        assertNotNull(before);
        // A placed peg and showHints give pause something to save. FLSH is read with a false
        // default, so true there can only come from the save.
        state.placePeg(0, 0, (Integer) state.candidates.get(0));
        state.showHints = true;
        controller.pause();
        // Pause drops the render thread, marks the view stopped, makes it unclickable and pauses
        // all three ads.
        assertNull(view.renderThread);
        assertTrue(view.stopped.get());
        assertFalse(view.isClickable());
        assertTrue(adState(ads, "paused"));
        assertEquals(PrefsStore.joinInts(state.board[0]),
                activity.getSharedPreferences("partidaMaster", 0).getString("FILTAB0", null));
        assertEquals(PrefsStore.joinInts(state.secretCode),
                activity.getSharedPreferences("partidaMaster", 0).getString("COD", null));
        assertTrue(activity.getSharedPreferences("settingsMaster", 0).getBoolean("FLSH", false));

        // Resume builds a new thread object and starts it; State.NEW would mean it was never
        // started.
        controller.resume();
        RenderThread after = view.renderThread;
        assertNotNull(after);
        assertNotSame(before, after);
        assertNotSame(Thread.State.NEW, after.getState());
        assertTrue(after.running.get());
        assertFalse(view.stopped.get());
        assertTrue(view.isClickable());
        assertFalse(adState(ads, "paused"));
    }

    @Test
    public void j06BackWithNothingOpenSavesReleasesAndFinishes() {
        // Taken first, because after destroy game.adManager is null and adViews reads through it.
        AdView[] ads = adViews();
        state.placePeg(0, 1, (Integer) state.candidates.get(1));
        // Back with nothing open saves the row and exits with status 0.
        assertEquals(Integer.valueOf(0), withoutExit(() -> activity.onBackPressed()));
        assertEquals(PrefsStore.joinInts(state.board[0]),
                activity.getSharedPreferences("partidaMaster", 0).getString("FILTAB0", null));
        assertTrue(view.stopped.get());
        assertFalse(view.isClickable());
        // The back path leaves the render thread's draw lock held by the calling thread, which is
        // the test thread here.
        assertTrue(view.renderThread.drawLock.isHeldByCurrentThread());
        assertNull(game.soundManager);
        assertTrue(activity.isFinishing());

        // Destroy then recycles the overlay bitmap, clears adManager and destroys the ads.
        controller.pause().stop().destroy();
        assertTrue(game.bitmapCache.overlayBitmap.isRecycled());
        assertNull(game.adManager);
        assertTrue(adState(ads, "destroyed"));
        assertFalse(activity.firstRunDialog.alertDialog.isShowing());
    }

    private AlertDialog rulesDialog() {
        return activity.firstRunDialog.alertDialog;
    }

    @Test
    public void j07FirstStartShowsRulesUntilContinue() {
        AlertDialog dialog = rulesDialog();
        // Fresh preferences make this a first start, so the rules dialog is up.
        assertTrue(dialog.isShowing());
        assertEquals("Game rules.", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text.contains("code-breaking game"));
        assertTrue(text.contains("Repeated colors"));
        assertTrue(text.contains("You can also check the rules in the help included in the game."));
        // There must be exactly one link, and its span must cover the store label text.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL().startsWith("https://play.google.com/store/apps/details?id="));
        int start = ((Spanned) message.getText()).getSpanStart(links[0]);
        int end = ((Spanned) message.getText()).getSpanEnd(links[0]);
        assertEquals("Features on Google Play.", text.substring(start, end));
        // LinkMovementMethod is what lets a tap on the link open it.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        // The positive button closes the dialog and stores isFirstRun false under RulesGame.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("RulesGame", 0).getBoolean("isFirstRun", true));
        // On the next start the flag is false, so no dialog is built and alertDialog stays null.
        restart(() -> { });
        assertNull(rulesDialog());
    }

    @Test
    public void rulesDialogClosesOnlyOnBack() {
        AlertDialog dialog = rulesDialog();
        // Enter and Menu are consumed, yet neither closes the dialog, and neither does a touch
        // outside it.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0);
        dialog.onTouchEvent(outside);
        outside.recycle();
        idle(0);
        assertTrue(dialog.isShowing());
        // isFirstRun still reads its true default, so nothing was written.
        assertTrue(activity.getSharedPreferences("RulesGame", 0).getBoolean("isFirstRun", true));

        // Back closes the dialog and writes isFirstRun false, as the positive button does.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("RulesGame", 0).getBoolean("isFirstRun", true));
    }

    /** Records the consent update request made on the consent stand-in. */
    @Implements(ConsentInformation.class)
    public static class ShadowConsentInformation {
        /**
         * Static so the test can read what the shadowed instance saw; each request overwrites
         * them.
         */
        static ConsentParams params;
        static Activity activity;

        /**
         * Robolectric injects the shadowed ConsentInformation here.
         */
        @RealObject
        private ConsentInformation real;

        @Implementation
        protected void requestConsentInfoUpdate(Activity activity, ConsentParams params,
                ConsentInfoListener onSuccess, ConsentErrorListener onFailure) {
            ShadowConsentInformation.activity = activity;
            ShadowConsentInformation.params = params;
            // @Direct calls the real implementation; calling the method on real would land back in
            // this shadow.
            reflector(ConsentReflector.class, real).requestConsentInfoUpdate(activity, params, onSuccess, onFailure);
        }
    }

    @ForType(ConsentInformation.class)
    interface ConsentReflector {
        @Direct
        void requestConsentInfoUpdate(Activity activity, ConsentParams params,
                ConsentInfoListener onSuccess, ConsentErrorListener onFailure);
    }

    /**
     * The consent package has to be instrumented for the shadow to apply to its classes.
     */
    @Config(instrumentedPackages = "com.google.android.ump",
            shadows = ShadowConsentInformation.class)
    @Test
    public void j08ConsentThenAdsFollowTheActivity() {
        // The request came from this activity, with mode 1 and with the device ids of
        // test_device_ids in resource order.
        assertSame(activity, ShadowConsentInformation.activity);
        ConsentParams params = ShadowConsentInformation.params;
        assertEquals(1, params.config.mode);
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.test_device_ids)),
                params.config.deviceIds);
        // After the update, the consent object allows ad requests.
        assertTrue(((ConsentInformation) activity.consentManager.lockOrSounds).canRequestAds());

        AdBanner banner = game.adManager.banner;
        // Each of the three banner slots names its own ad unit string.
        assertEquals(R.string.ad_unit_first, banner.firstSlot.stringResId);
        assertEquals(R.string.ad_unit_second, banner.secondSlot.stringResId);
        assertEquals(R.string.ad_unit_third, banner.thirdSlot.stringResId);
        AdView[] ads = adViews();
        // The first ad has been given a request, and the loader is active.
        assertNotNull(ReflectionHelpers.getField(ads[0], "request"));
        assertTrue(game.adManager.loader.active.get());
        // With sound on, the ads' app-wide mute is off.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "appMuted"));

        controller.pause();
        assertTrue(adState(ads, "paused"));
        controller.resume();
        assertFalse(adState(ads, "paused"));
        // SND false is written while the app is down, so the next start begins with sound off. The
        // views in ads belong to the ended run and have been destroyed.
        restart(() -> activity.getSharedPreferences("settingsMaster", 0).edit().putBoolean("SND", false).commit());
        assertTrue(adState(ads, "destroyed"));
        assertFalse(state.soundOn);
        // Sized from the board. Robolectric gives the first activity's context no display while
        // onCreate runs (the code falls back to FULL_BANNER there), so the size is checked here.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getDisplay().getMetrics(metrics);
        // Example: at xxhdpi the 360 dp screen is 1080 px with density 3, giving a width of 360; a
        // board 1500 px high gives 1500 * 0.32 / 3 = 160 dp of height.
        AdSize size = AdSize.getInlineAdaptiveBannerAdSize((int) (metrics.widthPixels / metrics.density),
                (int) (view.getPlantilla().getHeight() * 0.32f / metrics.density));
        for (AdView ad : adViews()) {
            assertEquals(size, ReflectionHelpers.getField(ad, "adSize"));
        }
        // With sound off, the ads are muted and their volume is set to 0.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MobileAds.class, "appMuted"));
        assertEquals(0f, ReflectionHelpers.<Float>getStaticField(MobileAds.class, "appVolume"), 0f);
    }

    @Test
    public void j32SoundsPlayWhereTheGameGoesOnlyWithSoundOn() {
        // Volume keys steer the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        ShadowSoundPool pool = shadowOf((SoundPool) game.soundManager.currentOrPool);
        int[] raw = {R.raw.sound_code_solved, R.raw.sound_game_lost, R.raw.sound_pick_up, R.raw.sound_tap,
                R.raw.sound_option, R.raw.sound_peg_placed, R.raw.sound_peg_removed, R.raw.sound_rejected,
                R.raw.sound_slide, R.raw.sound_row_submitted};
        // playSound(n) must play raw[n - 1] and return nonzero; for n = 4 that is sound_tap.
        for (int n = 1; n <= 10; n++) {
            pool.clearPlayed();
            assertTrue(game.playSound(n) != 0);
            assertTrue("sound " + n, pool.wasResourcePlayed(raw[n - 1]));
        }

        // The first cell of the first tray slot, dragged onto the first hole of row 0.
        CounterCell tray = view.getPanelPegs().children[0].counter.cells[0];
        pool.clearPlayed();
        drag(tray, view.getPanelTablero().cells[0].counter.cells[0]);
        // Picking up and placing each play their sound, and the hole takes candidate 0.
        assertTrue(pool.wasResourcePlayed(R.raw.sound_pick_up));
        assertTrue(pool.wasResourcePlayed(R.raw.sound_peg_placed));
        assertEquals(state.candidates.get(0), state.board[0][0]);

        // With sound off, the drag still places the peg, yet nothing plays and playSound returns 0
        // for every id.
        state.soundOn = false;
        pool.clearPlayed();
        drag(tray, view.getPanelTablero().cells[0].counter.cells[1]);
        assertEquals(state.candidates.get(0), state.board[0][1]);
        for (int n = 1; n <= 10; n++) {
            assertEquals(0, game.playSound(n));
        }
        for (int id : raw) {
            assertFalse(pool.wasResourcePlayed(id));
        }
    }
}
