package app.sound;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import app.ads.AdBanner;
import app.ads.AdLoader;
import app.ads.AdManager;
import app.ads.AdSizeTask;
import app.ads.AdSlot;
import app.tasks.AdRunnable;
import app.graphics.IntSize;
import app.graphics.PlayerCompletionListener;
import app.input.GameController;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class with three uses, by {@code kind}:
 * 0 - a queue of requests with timeouts, handled on the main thread (the single instance);
 * 1 - the ads setup of a {@link GameController};
 * 2 - sound playback with SoundPool or, where the sound has not loaded, with MediaPlayer.
 */
@SuppressWarnings("deprecation")
public final class SoundManager {
    /**
     * Created on the first getInstance call and always of kind 0; the other constructors never
     * assign it.
     */
    public static SoundManager instance;
    public final int kind;
    /** Kind 0: lock object; kind 1: consent information; kind 2: map of sounds by id. */
    public Object lockOrSounds;
    /** Kind 0: main-thread Handler; kind 1: activity; kind 2: active MediaPlayers. */
    public final Object handlerOrPlayers;
    /** Kind 0: next request; kind 1: set-up flag; kind 2: activity. */
    public Object nextOrContext;
    /** Kind 0: current request; kind 1: game controller; kind 2: SoundPool. */
    public Object currentOrPool;

    /**
     * SoundManager singleton.
     * @return The single instance (kind 0).
     */
    public static SoundManager getInstance() {
        // The check and the assignment are not synchronized, so this relies on callers all being
        // on one thread.
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager() {
        kind = 0;
        lockOrSounds = new Object();
        // Bound to the main looper, so the timeout messages posted by scheduleRelease are handled
        // on the main thread whatever thread posts them.
        handlerOrPlayers = new Handler(Looper.getMainLooper(), new HandlerCallback(this));
    }

    public SoundManager(GameController controller) {
        kind = 1;
        // Stays false until the first initAds call, whose getAndSet lets only that call run the
        // setup.
        nextOrContext = new AtomicBoolean(false);
        handlerOrPlayers = controller.activity;
        currentOrPool = controller;
    }

    /**
     * Prepares sound playback for the given activity.
     */
    public SoundManager(AppCompatActivity mainActivity) {
        kind = 2;
        nextOrContext = mainActivity;
        // Volume keys then adjust the music stream, which is the stream the legacy SoundPool
        // constructor below uses.
        mainActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Create the new SoundPool for the sound
        currentOrPool = null;
        // If the builder throws, the legacy constructor is tried. If both fail, the pool stays
        // null and play() falls back to MediaPlayer for every sound.
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build();
            // At most 20 streams play at once.
            currentOrPool = new SoundPool.Builder()
                    .setMaxStreams(20).setAudioAttributes(audioAttributes).build();
        } catch (Exception e1) {
            currentOrPool = null;
        }
        if (currentOrPool == null) {
            try {
                currentOrPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
            } catch (Exception e) {
                currentOrPool = null;
            }
        }

        // Create the hash table to store the sound
        lockOrSounds = new ConcurrentHashMap<Integer, IntSize>();
        // Each id starts with sample id 0, meaning not loaded, until loadSounds runs.
        registerSound(1, 2131755014);
        registerSound(2, 2131755015);
        registerSound(3, 2131755018);
        registerSound(4, 2131755009);
        registerSound(5, 2131755008);
        registerSound(6, 2131755010);
        registerSound(7, 2131755011);
        registerSound(8, 2131755013);
        registerSound(9, 2131755012);
        registerSound(10, 2131755017);
        registerSound(11, 2131755016);

        // List of MediaPlayer used by the players
        handlerOrPlayers = new CopyOnWriteArrayList<MediaPlayer>();
    }

    /**
     * Cancels the request and sends the closing message with the given event.
     * @param playRequest The request that closes
     * @param soundId Code of the event sent with the message
     * @return True if the request still had a recipient, false otherwise
     */
    public boolean enqueuePlay(SoundRequest playRequest, int soundId) {
        // A null referent means the recipient is gone, so nothing is cancelled or sent.
        ActivityRef ar = playRequest.ref.get();
        if (ar == null) {
            return false;
        } else {
            ((Handler) handlerOrPlayers).removeCallbacksAndMessages(playRequest);
            // Posted to SoundHandler's handler, not this one, as what=1 with arg1=soundId and
            // obj=owner.
            Handler secondaryHandler = SoundHandler.handler;
            secondaryHandler.sendMessage(secondaryHandler.obtainMessage(
                    1, soundId, 0, ar.owner));
            return true;
        }
    }

    /**
     * Releases the loaded sounds and the sound pool.
     */
    public void release() {
        /*
         * Pause all the sounds then try to release them.
         */
        pauseAll();
        // Same lock as loadSounds and pauseAll, so unloading never interleaves with a load or a
        // pause.
        synchronized (this) {
            try {
                try {
                    IntSize sprite;
                    Set<Map.Entry<Integer, IntSize> > sounds = ((ConcurrentHashMap<Integer, IntSize>) lockOrSounds).entrySet();
                    for (Map.Entry<Integer, IntSize> entry : sounds) {
                        sprite = entry.getValue();
                        // Sample id 0 means never loaded or failed to load, so there is nothing to
                        // unload.
                        if (currentOrPool != null && sprite.height != 0) {
                            ((SoundPool) currentOrPool).unload(sprite.height);
                        }
                    }
                    ((ConcurrentHashMap<Integer, IntSize>) lockOrSounds).clear();
                } catch (Exception e) {
                    // Ignore, just trying
                }
                // Reached even when unloading threw, because the inner catch swallows that
                // exception.
                if (currentOrPool != null) {
                    ((SoundPool) currentOrPool).release();
                }
            } catch (Exception e) {
                // Ignore, just trying
            }
        }
    }

    /**
     * Sets up the ads, once (kind 1).
     */
    public void initAds() {
        // Only the first caller gets false here. Later and concurrent calls return at once.
        if (((AtomicBoolean) nextOrContext).getAndSet(true)) return;
        GameController gc = (GameController) currentOrPool;
        gc.adManager = new AdManager(gc);

        // Starts from the current test device ids. A resource array replaces them only when it is
        // non-empty, and a failed read keeps them.
        List<String> testDeviceIds = MobileAds.getRequestConfiguration().getTestDeviceIds();
        try {
            String[] asIds = gc.getStringArray(2130903042);
            if (asIds != null && asIds.length > 0) {
                testDeviceIds = Arrays.asList(asIds);
            }
        } catch (Exception e) {}
        try {
            // A failure here is ignored, so the previous request configuration stays in effect.
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceIds)
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                    .setPublisherPrivacyPersonalizationState(RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED)
                    .build());
        } catch (Exception e) {}

        // Ads follow the game's sound setting: muted at volume 0 when sound is off, and volume 1
        // otherwise.
        boolean blnMute = !gc.gameState.soundOn;
        try {
            MobileAds.setAppMuted(blnMute);
            MobileAds.setAppVolume(blnMute ? 0 : 1);
        } catch (Exception e) {}

        new Thread(new AdRunnable(gc.adManager, 11)).start();

        if (gc.adManager.banner == null) {
            gc.adManager.banner = new AdBanner(gc.adManager.controller, gc.adManager);
        }
        // Assign the three ad slots
        AdBanner b = gc.adManager.banner;
        b.firstSlot = new AdSlot(b, 2131820582, 1);
        b.secondSlot = new AdSlot(b, 2131820581, 2);
        b.thirdSlot = new AdSlot(b, 2131820580, 3);
        AdBanner ab = gc.adManager.banner;
        if (ab != null) {
            ab.rotationStep = 2;
        }

        // Maximum inline banner height in pixels, 32% of the board template height. For example, a
        // 2000 px template gives 640 px.
        float f = gc.boardView.getPlantilla().getHeight() * 0.32f;
        AdManager am = gc.adManager;
        GameController g = am.controller;
        Activity activity = g.activity;
        // Banner size from the screen width and the height available
        AdSize as = null;
        try {
            Display display;
            // Activity.getDisplay exists only from API 30 (R). Older versions use the window
            // manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = activity.getDisplay();
            } else {
                display = activity.getWindowManager().getDefaultDisplay();
            }
            if (display != null) {
                DisplayMetrics d = new DisplayMetrics();
                display.getMetrics(d);
                float widthPixels = d.widthPixels;
                float density = d.density;
                // Pixels to dp. For example, 1080 px at density 2.75 gives 392 dp.
                int width = (int)(widthPixels / density);
                // With f equal to 0 no inline size is requested and the anchored adaptive size is
                // used.
                if (f != 0) {
                    // For example, 640 px at density 2.75 gives 232 dp.
                    int height = (int)(f / density);
                    as = AdSize.getInlineAdaptiveBannerAdSize(width, height);
                }
                if ((as == null) || as.equals(AdSize.INVALID)) {
                    as = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, width);
                }
            }
        } catch (Exception e) {}
        // Covers a null display, any exception and an invalid adaptive size.
        if ((as == null) || as.equals(AdSize.INVALID)) as = AdSize.FULL_BANNER;
        if (am.loader == null) {
            am.loader = new AdLoader(g, am);
        }
        // The size is applied on the UI thread.
        activity.runOnUiThread(new AdSizeTask(am, as));
    }

    /**
     * Tells whether the current request belongs to the given recipient.
     * @param af The recipient to check
     * @return True if the current request is this recipient's, false otherwise
     */
    public boolean isCurrent(ActivityRef af) {
        // Identity comparison: the current request must hold this exact ActivityRef.
        SoundRequest cs = (SoundRequest) currentOrPool;
        return (cs != null) && (af != null) && (cs.ref.get() == af);
    }

    /**
     * Load all the sounds.
     */
    public void loadSounds() {
        // Loading is asynchronous in SoundPool. The returned sample id goes into height, and on
        // failure height is set to 0 so that play() uses MediaPlayer.
        for (Map.Entry<Integer, IntSize> sound : ((ConcurrentHashMap<Integer, IntSize>) lockOrSounds).entrySet()) {
            IntSize sprite = sound.getValue();
            synchronized (this) {
                if (sprite != null && currentOrPool != null) {
                    try {
                        sprite.height = ((SoundPool) currentOrPool).load(
                                (AppCompatActivity) nextOrContext,
                                sprite.width, 1);
                    } catch (Exception e) {
                        sprite.height = 0;
                    }
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // For kind 2 a TimeoutException from super.finalize is swallowed. Other kinds let
        // everything propagate.
        switch (kind) {
            case 2:
                try {
                    super.finalize();
                } catch (TimeoutException te) {
                }
                break;
            default:
                super.finalize();
                break;
        }
    }

    /**
     * Pauses the SoundPool, and stops and releases the active MediaPlayers.
     */
    public void pauseAll() {
        // autoPause pauses every active stream of the pool. Each MediaPlayer is then stopped,
        // released and dropped from the list.
        synchronized (this) {
            try {
                if (currentOrPool != null) {
                    ((SoundPool) currentOrPool).autoPause();
                }
            } catch (Exception e) {
                // Ignore, just trying...
            }
            CopyOnWriteArrayList<MediaPlayer> mp = (CopyOnWriteArrayList<MediaPlayer>) handlerOrPlayers;
            if (mp == null) return;
            if (mp.isEmpty()) return;
            try {
                // The loop walks a snapshot, so players added or removed meanwhile cannot cause a
                // ConcurrentModificationException.
                for (MediaPlayer player : (CopyOnWriteArrayList<MediaPlayer>) handlerOrPlayers) {
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                }
                ((CopyOnWriteArrayList<MediaPlayer>) handlerOrPlayers).clear();
            } catch (Exception e) {
                // Ignore, just trying...
            }
        }
    }

    /**
     * Pauses the timeout of the current request.
     * @param af The request's recipient
     */
    public void pauseRequest(ActivityRef af) {
        // Kind 0 only, where lockOrSounds is the lock object shared with resumeRequest.
        synchronized (lockOrSounds) {
            // Only if the current request is this recipient's
            if (isCurrent(af)) {
                SoundRequest cs = (SoundRequest) currentOrPool;
                // Pausing twice is a no-op. Removing messages with cs as token cancels its pending
                // timeout.
                if (!cs.paused) {
                    cs.paused = true;
                    ((Handler) handlerOrPlayers).removeCallbacksAndMessages(cs);
                }
            }
        }
    }

    /**
     * Plays the sound registered under the given id.
     * @param soundId The id of the sound to play.
     * @return The SoundPool's stream id, or 0 if it was not played there.
     */
    public int play(int soundId) {
        int rtdId = 0;
        if (lockOrSounds != null) {
            IntSize sprite = ((ConcurrentHashMap<Integer, IntSize>) lockOrSounds).get(soundId);
            if (sprite != null) {
                // A loaded sample plays on the pool at priority 1, once (loop 0) and at normal
                // rate. Otherwise a new MediaPlayer is created for the raw resource.
                if (currentOrPool != null && sprite.height != 0) {
                    try {
                        float volume = 1.0f;
                        // Play the sound.
                        rtdId = ((SoundPool) currentOrPool).play(sprite.height, volume, volume,
                                1, 0, 1.0f);
                    } catch (Exception e) {
                        // Do nothing...
                    }
                } else {
                    MediaPlayer mediaPlayer = null;
                    try {
                        // MediaPlayer.create returns null on failure. The resulting
                        // NullPointerException is caught, and with a null player there is nothing
                        // to release.
                        mediaPlayer = MediaPlayer.create((AppCompatActivity) nextOrContext, sprite.width);
                        mediaPlayer.setOnCompletionListener(
                                new PlayerCompletionListener(this));
                        float volume = 1.0f;
                        mediaPlayer.setVolume(volume, volume);
                        mediaPlayer.seekTo(0);
                        // A player is added to the list only after start succeeds. A player that
                        // threw is stopped and released here instead.
                        mediaPlayer.start();
                        ((CopyOnWriteArrayList<MediaPlayer>) handlerOrPlayers)
                                .add(mediaPlayer);
                    } catch (Exception e) {
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            } catch (Exception e2) {
                            }
                        }
                    }
                }
            }
        }
        // Stays 0 for the MediaPlayer path and for any failure.
        return rtdId;
    }

    /**
     * Registers a sound under an id, so that it can be played at any time.
     * @param soundId The id of the sound to play
     * @param rawId The raw resource that holds the sound for that id
     */
    public void registerSound(int soundId, int rawId) {
        // Sample id 0 marks the sound as not loaded. Registering an id again replaces its entry.
        if (lockOrSounds != null) try {
            IntSize sprite = new IntSize();
            sprite.width = rawId;
            sprite.height = 0;
            ((ConcurrentHashMap<Integer, IntSize>) lockOrSounds).put(soundId, sprite);
        } catch (Exception noHScore) {
            // Do nothing...
        } catch (OutOfMemoryError noHScore) {
        }
    }

    /**
     * Resumes the timeout of the current request if it was paused.
     * @param af The request's recipient
     */
    public void resumeRequest(ActivityRef af) {
        synchronized (lockOrSounds) {
            if (isCurrent(af)) {
                SoundRequest cs = (SoundRequest) currentOrPool;
                if (cs.paused) {
                    cs.paused = false;
                    // Restarts the full delay, not the time that remained when paused.
                    scheduleRelease(cs);
                }
            }
        }
    }

    /**
     * Schedules the end of the request from its duration.
     * @param curReq The request to schedule.
     */
    public void scheduleRelease(SoundRequest curReq) {
        // Duration -2: no timeout.
        if (curReq.duration == -2) {
            // A duration of -2 never schedules a timeout, so the request stays current until
            // something else replaces it.
            return;
        }
        // -1: 1500 ms; other values up to 0: 2750 ms; positive: that duration.
        int delay = (curReq.duration <= 0) ?
                (     (curReq.duration == -1) ? 1500 : 2750 )
                : curReq.duration;
        // Examples: -1 gives 1500 ms, 0 or -5 give 2750 ms, and 4000 gives 4000 ms.
        Handler h = (Handler) handlerOrPlayers;
        // Cancels any earlier timeout for this request, so at most one stays pending.
        h.removeCallbacksAndMessages(curReq);
        // The message is what=0 with obj=curReq, which is the token that
        // removeCallbacksAndMessages matches.
        h.sendMessageDelayed(Message.obtain(h, 0, curReq), delay);
    }

    /**
     * Makes the next request the current one and sends the message that shows it.
     */
    public void dispatchNext() {
        SoundRequest nextReq = (SoundRequest) nextOrContext;
        if (nextReq == null) return;
        // The next request becomes current and the next slot is emptied, even when its recipient
        // turns out to be gone.
        currentOrPool = nextReq;
        nextOrContext = null;
        ActivityRef ar = nextReq.ref.get();
        if (ar != null) {
            Handler secondaryHandler = SoundHandler.handler;
            secondaryHandler.sendMessage(secondaryHandler.obtainMessage(0, ar.owner));
        } else {
            // The recipient is gone, so nothing is shown and no request stays current.
            currentOrPool = null;
        }
    }
}
