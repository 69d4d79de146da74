/*
 * Builds the game screen when the activity is created and ties it to the shared GameController
 * singleton. onCreate measures the display, fits a 320:480 play area into it, shrinks that area by
 * any display cutout, centres or docks it, and then builds the overlay, background and board
 * views. It then starts a consent-information request and, on the first run only, shows a rules
 * dialog. Later lifecycle callbacks pass pause, resume and destroy on to the controller, and
 * regaining window focus re-applies the fullscreen window flags. The handler and its delayed tasks
 * are created in an instance initializer, so they exist before any lifecycle method runs.
 */
package rc4812.android.classicmastermind;

import ui.graphics.ViewHelper;

import app.sound.SoundManager;

import app.widget.ConsentErrorListener;
import app.widget.ConsentInfoListener;
import app.widget.DecorClickListener;

import app.consent.ConsentConfig;
import app.consent.ConsentParams;
import app.consent.ConsentRequestBuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import app.board.BoardView;
import app.board.ScreenBounds;
import app.board.WindowSizeHelper;
import app.graphics.TileRenderer;
import app.input.GameController;
import app.rules.FirstRunClickListener;
import app.rules.RulesDialog;
import app.rules.RulesKeyListener;
import app.settings.Mastermind;
import app.surface.Sprite;
import sprite.LabelSprite;

import com.google.android.ump.UserMessagingPlatform;
import com.google.android.ump.ConsentInformation;

import java.util.Objects;

import app.activity.BackHandler;
import app.activity.BarsTask;

import app.tasks.AdRunnable;

/**
 * Main activity: sets up the game controller, the board layout, the
 * consent request and the first-run rules dialog.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {
	public static final int FLAG_NONE = 0;

	/**
	 * Shared singleton. onCreate stores this activity in it, and the pause, resume and destroy
	 * callbacks forward to it.
	 */
	public GameController controller;

	/**
	 * Holds the manager built for the consent request in onCreate. It is separate from the
	 * controller's own soundManager.
	 */
	public SoundManager consentManager = null;

	/**
	 * First-run rules dialog. Created in {@link #onCreate(Bundle)}
	 * and closed in {@link #onDestroy()}.
	 */
	public RulesDialog firstRunDialog = null;

    /**
     * Every delayed task is posted on this handler. Each poster removes its task first, so
     * repeated calls do not queue duplicates.
     */
    public final Handler handler;

    /**
     * Posted on the handler 300 ms after the action bar is hidden.
     */
    public final BarsTask scheduleBarsHide;

    /**
     * Removed from the handler before {@link #scheduleBarsHide} is posted.
     */
    public final BarsTask cancelBarsHide;

    /**
     * Posted on the handler 100 ms after {@link #onPostCreate(Bundle)}.
     */
    public final AdRunnable postCreateTask;

	public boolean barsHidden;

	public View decorView;

	{
		// Uses the current thread's looper if it has one, otherwise the main looper, so the
		// handler can be built on any thread.
		this.handler = new Handler(Looper.myLooper() != null ? Objects.requireNonNull(Looper.myLooper()) : Looper.getMainLooper());
		this.scheduleBarsHide = new BarsTask(this, 0);
		this.cancelBarsHide = new BarsTask(this, 1);
		this.postCreateTask = new AdRunnable(this, 10);
	}

	/**
     * Hides the action bar and posts {@link #scheduleBarsHide} 300 ms later.
     */
	public final void hideActionBar() {
		// If hiding the action bar throws, the method returns here, so the delayed task below is
		// never posted.
		try {
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			this.barsHidden = false;
		}
		catch(final Exception e) {
			return;
		}
		final Handler handler = this.handler;
		try {
			// The removal comes first so that a pending cancel task cannot run after the new hide
			// task has been scheduled.
			handler.removeCallbacks(this.cancelBarsHide);
			handler.postDelayed(this.scheduleBarsHide, 300L);
		}
		catch(final Exception e) {
		}
	}

    /**
     * Sets the window flags for fullscreen drawing and hides the action bar.
     *
     * @see #hideActionBar()
     */
	public final void enterFullscreen() {
		final Window window = getWindow();
		if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// On API 28 and later, content may extend into a display cutout along the short screen
			// edges, which the cutout insets in onCreate rely on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					            
            // Runs again on every call, including each time onWindowFocusChanged reports that
            // focus has returned.
            hideActionBar();
			// Keep the screen awake.

            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
	}

	/**
	 * Start the application.
	 *
	 * @param bundle Application state bundle, or {@code null} on first startup.
	 */
	@Override
	public final void onCreate(final Bundle bundle) {
		// The theme must be set before super.onCreate so that the window and decor use it.
		setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(bundle);
		
		/*
         * Request a window without a title before entering fullscreen.
		 */
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature must be requested before any content is set, which happens much
		// later through setContentView.
		enterFullscreen();
		
		this.controller = GameController.getInstance();
		this.controller.activity = this;
		// The activity and game state must be assigned before the helper below reads activity from
		// the controller.
		this.controller.gameState = Mastermind.getInstance();
		final GameController self = this.controller;
		final AppCompatActivity activity = self.activity;
		final WindowSizeHelper helper = new WindowSizeHelper(activity);
		final ScreenBounds selfLayoutScale = new ScreenBounds();
		selfLayoutScale.portrait = null;
		
		final int[] displaySize = helper.getUsableSize();
			
		final int[] realSize = helper.getScaledSize();
		boolean isPortrait = helper.isPortrait();
		boolean resized;
		// Fit the scaled size to the display height at a 320:480 ratio.
		if (isPortrait)
		{
			// Portrait example: display 1080x1920 and scaled 1080x2000. The height is too large,
			// so the width becomes 1920*320/480=1280, is capped to 1080, and the size becomes
			// 1080x1920.
			if (realSize[1] > displaySize[1])
			{
				resized = true;
				realSize[0] = displaySize[1] * 320 / 480;
				realSize[1] = displaySize[1];
				if (realSize[0] > displaySize[0]) realSize[0] = displaySize[0];
			}
			else
			{
				resized = realSize[1] < displaySize[1];
				if (resized) realSize[1] = displaySize[1];
			}
		}
		else
		{
			// Landscape always derives the width from the display height at 320:480. For example,
			// a height of 1080 gives 720x1080.
			realSize[0] = displaySize[1] * 320 / 480;
			realSize[1] = displaySize[1];
			resized = true;
		}
		
		if (resized) {
			helper.scaledSize = realSize;
		}

        {
            // Before API 28 the helper works out the insets itself. On newer APIs they are reset
            // and then taken from the display cutout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) helper.adjustInsets();
            else
            {
            	helper.topInset = 0;
                helper.bottomInset = 0;
                helper.leftInset = 0;
                helper.rightInset = 0;
				
            	{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					{
						try
						{
				            final DisplayCutout cutout;
				            // The cutout source depends on the API level. The decor view's root
				            // insets are used only on API 28 and 29.
				            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				            	cutout = activity.getDisplay().getCutout();
				            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				            	cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
				            } else {
				            	cutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
				            }
				            if (cutout != null) {
				            	helper.topInset = cutout.getSafeInsetTop();
				                helper.bottomInset = cutout.getSafeInsetBottom();
				                helper.leftInset = cutout.getSafeInsetLeft();
				                helper.rightInset = cutout.getSafeInsetRight();
				                
				                // Shrink the scaled size by the safe insets.
				                if (helper.isPortrait()) {
				                	final int[] scaled = helper.scaledSize;
				                	scaled[0] -= helper.leftInset + helper.rightInset;
					                scaled[1] -= helper.topInset + helper.bottomInset;
				            	}
				                else
				                {
				                    if (helper.topInset > 0 || helper.bottomInset > 0) {
				                    	final int[] scaled = helper.scaledSize;
				                    	// Landscape keeps the 320:480 ratio. For example, height
				                    	// 1080 with a top inset of 80 becomes 1000, and the width
				                    	// becomes 1000*320/480=666.
				                    	scaled[0] = (scaled[1] -= helper.topInset + helper.bottomInset) * 320 / 480;
					                }
				            	}
				            }
						}
						catch (final Exception e) {
							// If any cutout lookup throws, the code falls back to the same inset
							// adjustment used before API 28.
							helper.adjustInsets();
						}
					}
            	}
            }
        }

		final int[] scaledSize = helper.scaledSize;
		final int[] offset = helper.screenLocation;
		// Centres the play area. A scaled size larger than the display would give a negative
		// offset, which is clamped to 0.
		offset[0] = (displaySize[0] - scaledSize[0]) / 2;
		offset[1] = (displaySize[1] - scaledSize[1]) / 2;
		if (offset[0] < 0) offset[0] = 0;
		if (offset[1] < 0) offset[1] = 0;

		// Set the new scale factor.
		helper.scaleX = helper.scaledSize[0] / (helper.portrait.booleanValue() ? 320 : 480);
		helper.scaleY = helper.scaledSize[1] / (helper.portrait.booleanValue() ? 480 : 320);

		helper.getRealDisplaySize();
		helper.getDisplaySize();
		helper.getUsableSize();
        
		selfLayoutScale.size = helper.getScaledSize();
		selfLayoutScale.portrait = helper.isPortrait();
		float scaleX = helper.scaleX;
		// A truncated scale of 0, such as a width of 300 in portrait, is stored as 1, so
		// ScreenBounds never carries a zero scale.
		if (scaleX == 0.0f) scaleX = 1.0f;
		selfLayoutScale.scaleX = scaleX;
		float scaleY = helper.scaleY;
		if (scaleY == 0.0f) scaleY = 1.0f;
		selfLayoutScale.scaleY = scaleY;
		selfLayoutScale.topInset = helper.topInset;
		selfLayoutScale.bottomInset = helper.bottomInset;
		selfLayoutScale.leftInset = helper.leftInset;
		selfLayoutScale.rightInset = helper.rightInset;
		
		helper.getRotationIndex();

		this.controller.layoutScale = selfLayoutScale;
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.alignWithParent = true;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	
		final GameController parent = this.controller;
		parent.overlayLayout = new RelativeLayout(parent.activity);
		parent.overlayLayout.setLayoutParams(layoutParams);
		parent.overlayLayout.setBackgroundColor(Color.BLACK);
		// The sound manager is created only once per controller. If the constructor throws, the
		// field stays null, sounds are not loaded, and the exception propagates.
		if (parent.soundManager == null) {
			try
			{
				parent.soundManager = new SoundManager(parent.activity);
			}
			finally
			{
				if (parent.soundManager != null) {
					parent.soundManager.loadSounds();
				}
			}
		}
        else {
			// A sound manager kept from an earlier activity is pointed at this activity, and its
			// volume stream is bound again.
			final Activity scope = this.controller.activity;
			this.controller.soundManager.nextOrContext = scope;
			scope.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

        this.controller.ensureColorTheme();
		final GameController gameController = this.controller;
		final ViewHelper settingsStore = gameController.settingsStore;
		// A settings store kept from an earlier activity is reused and retargeted to this activity
		// rather than replaced.
		if (settingsStore == null)
		{
			final ViewHelper newSettingsStore = new ViewHelper(7);
			newSettingsStore.target = this.controller.activity;
			gameController.settingsStore = newSettingsStore;
		}
		else
		{
			settingsStore.target = this.controller.activity;
		}

		if (this.controller.bitmapCache == null)
		{
			this.controller.bitmapCache = new TileRenderer(this.controller);
		}		
		
		// Copies the width and height, so the board receives its own array instead of the
		// layoutScale size array.
		final int[] dims = new int[2];
		int[] size = this.controller.layoutScale.size;
		dims[0] = size[0];
		dims[1] = size[1];

		final int sW = dims[0];
		final int sH = dims[1];
		final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(sW, sH);
			layoutParams2.alignWithParent = true;
			final ScreenBounds screenBounds = this.controller.layoutScale;
			// With no insets the play area is simply centred. Otherwise it is docked so that the
			// inset margins stay clear.
			final boolean showDock = screenBounds.topInset > 0 || screenBounds.bottomInset > 0 || screenBounds.leftInset > 0 || screenBounds.rightInset > 0;
			if (!showDock) {
				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
			else {
				// Portrait docks to the top and centres horizontally only when there are no side
				// margins. Landscape always centres horizontally, and centres vertically only when
				// there are no top or bottom insets.
				if (screenBounds.portrait) {
					layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            layoutParams2.leftMargin = screenBounds.leftInset;
	            layoutParams2.rightMargin = screenBounds.rightInset;
					if (layoutParams2.leftMargin == 0 && layoutParams2.rightMargin == 0) {
		            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					}
        }
				else {
					layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
					if (screenBounds.topInset == 0 && screenBounds.bottomInset == 0) {
	            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        }
				}
				layoutParams2.topMargin = screenBounds.topInset;
				layoutParams2.bottomMargin = screenBounds.bottomInset;
			}
		final RelativeLayout relativeLayout = new RelativeLayout(this.controller.activity);
			this.controller.backgroundView = relativeLayout;
			this.controller.backgroundView.setBackgroundColor(this.controller.colorTheme.getPrimaryColor());
			this.controller.backgroundView.setLayoutParams(layoutParams2);
		// The board is laid out before being added. The hierarchy is overlay, then background,
		// then board, and the overlay becomes the content view.
		final BoardView boardView = new BoardView(this.controller, dims);
			this.controller.boardView = boardView;
			this.controller.boardView.layoutPanels(true);
	
		final RelativeLayout viewGroupChild;
			viewGroupChild = this.controller.backgroundView;
			viewGroupChild.addView(this.controller.boardView);
		this.controller.overlayLayout.addView(viewGroupChild);
		this.controller.activity.setContentView(this.controller.overlayLayout);
		final Sprite panelPegs;
		panelPegs = this.controller.boardView.getPanelPegs();
        // The pending cell is cleared before the peg panel is enabled, and the panels are
        // refreshed and updated before the first board action.
        this.controller.clearPendingCell();
		panelPegs.setEnabled(true);
		this.controller.refreshPanels();
		this.controller.updateBoardTiles();
		this.controller.updateHintPanel();
        this.controller.updateNumberPanel();
		this.controller.updateRecordsPanel();
		this.controller.updateBoardState();
		this.controller.onBoardAction();

		// Request the consent information update.
		final SoundManager manager = new SoundManager(this.controller);
		this.consentManager = manager;
		final AppCompatActivity consentActivity = (AppCompatActivity) manager.handlerOrPlayers;
		// Any exception in the consent request is swallowed, so a consent failure does not stop
		// the rest of onCreate.
		try {
			final ConsentRequestBuilder debugBuilder = new ConsentRequestBuilder(consentActivity);
			final String[] ids = ((GameController) manager.currentOrPool).getStringArray(2130903042);
			if (ids != null && ids.length > 0) {
				// Null and empty device ids from the string array are skipped.
				for (final String id : ids) {
					if (id != null && !id.isEmpty()) {
						debugBuilder.deviceIds.add(id);
					}
				}
			}
			debugBuilder.mode = 1;
			final ConsentConfig config = debugBuilder.build();
			final ViewHelper configHolder = new ViewHelper(3);
			configHolder.target = config;
			final ConsentParams params = new ConsentParams(configHolder);
			final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(consentActivity);
			manager.lockOrSounds = consentInformation;
			consentInformation.requestConsentInfoUpdate(consentActivity, params,
					new ConsentInfoListener(manager), new ConsentErrorListener(3));
			// Ads are initialised right away only if the stored consent state already allows ad
			// requests.
			if (((ConsentInformation) manager.lockOrSounds).canRequestAds()) {
				manager.initAds();
			}
		}
		catch (final Exception e) {
		}

		// Show the rules dialog on the first run.
		final GameController rulesController = this.controller;
		final RulesDialog rulesDialog = new RulesDialog(rulesController);
		this.firstRunDialog = rulesDialog;
		final AppCompatActivity rulesActivity = rulesDialog.activity;
		// The flag defaults to true, so the dialog appears until something stores false under
		// isFirstRun in the RulesGame preferences.
		if (rulesActivity.getSharedPreferences("RulesGame", Context.MODE_PRIVATE).getBoolean("isFirstRun", true)) {
			rulesDialog.continueLabel = LabelSprite.getStringOrDefault(2131820544, "Continue", rulesController.activity);
			rulesDialog.title = LabelSprite.getStringOrDefault(2131820808, "Game rules.", rulesController.activity);
			final String playLink = "<a href='https://play.google.com/store/apps/details?id=com.example.mastermind'>"
					+ LabelSprite.getStringOrDefault(2131820638, "Features on Google Play.", rulesController.activity) + "</a>";
			final String helpHint = LabelSprite.getStringOrDefault(2131820628,
					"You can also check the rules in the help included in the game.", rulesController.activity);
			rulesDialog.message = "<br>".concat(LabelSprite.getResourceText(2131820587, rulesController.activity));
			// If the string array is missing or has fewer than two entries, this step is skipped
			// and the message goes on without that line.
			try {
				final String[] lines = rulesController.getStringArray(2130903041);
				rulesDialog.message = rulesDialog.message.concat("<br><br>").concat(lines[1]);
			}
			catch (final Exception e) {
			}
			rulesDialog.message = rulesDialog.message.concat("<br><br>").concat(playLink);
			rulesDialog.message = rulesDialog.message.concat("<br><br>").concat(helpHint).concat("<br>");
			final AlertDialog.Builder builder = new AlertDialog.Builder(rulesActivity);
			// The message is parsed as HTML, so the <br> breaks and the anchor are rendered. The
			// dialog cannot be cancelled by the back key.
			builder.setTitle(rulesDialog.title).setMessage(HtmlCompat.fromHtml(rulesDialog.message, 0)).setCancelable(false);
			builder.setPositiveButton(rulesDialog.continueLabel, new FirstRunClickListener(rulesDialog));
			rulesDialog.alertDialog = builder.show();
			// Touches outside the dialog do not close it, so it closes only through its button or
			// its key listener.
			rulesDialog.alertDialog.setCanceledOnTouchOutside(false);
			rulesDialog.alertDialog.setOnKeyListener(new RulesKeyListener(rulesDialog));
			try {
				final Window dialogWindow = rulesDialog.alertDialog.getWindow();
				if (dialogWindow != null) {
					final int sdk = Build.VERSION.SDK_INT;
					final View dialogDecor = dialogWindow.getDecorView();
					if (dialogDecor != null) {
						// API 30 and later hide the status and navigation bars through the insets
						// controller. Older APIs set system UI visibility flags on the dialog's
						// decor view.
						if (sdk >= 30) {
							dialogDecor.getWindowInsetsController()
									.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
						} else {
							dialogDecor.setSystemUiVisibility(dialogDecor.getSystemUiVisibility() | 0x1f07);
						}
					}
				}
				final ActionBar actionBar = rulesActivity.getSupportActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
			}
			catch (final Exception e) {
			}
			try {
				// The link movement method makes the anchor in the message clickable.
				final TextView view = (AppCompatTextView) rulesDialog.alertDialog.findViewById(android.R.id.message);
				if (view != null) {
					view.setMovementMethod(LinkMovementMethod.getInstance());
					view.setTypeface(Typeface.SANS_SERIF);
				}
			}
			catch (final Exception e) {
			}
		}

		this.barsHidden = true;

		final Window win = getWindow();
		if (win != null) {
			this.decorView = win.getDecorView();
			this.decorView.setOnClickListener(new DecorClickListener(this, 4));
		}
		// Back presses are routed through this dispatcher callback rather than an overridden back
		// method.
		getOnBackPressedDispatcher().addCallback(new BackHandler(this));
	}

	/**
     * Closes the rules dialog and releases the game controller.
     */
    @Override
	public final void onDestroy() {
		// The dialog is dismissed and the controller released in finally, so both happen even if
		// super.onDestroy throws.
		try {
			super.onDestroy();
        }
        finally {
			if (this.firstRunDialog != null) this.firstRunDialog.dismiss();
			if (this.controller != null) this.controller.release();
		}
	}

	@Override
	public final void onPause() {
		try {
			super.onPause();
		}
		catch(final Exception e) {
		}
		finally
		{
			// Keep-screen-on is cleared on pause, and enterFullscreen sets it again when focus
			// returns. The controller is paused even if super.onPause throws.
			final Window window = getWindow();
			if (window != null) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			this.controller.onPause();
		}
	}

	@Override
	public final void onPostCreate(final Bundle bundle) {
		super.onPostCreate(bundle);
		final Handler handler = this.handler;
		// Removing the task before posting it keeps only one pending run, 100 ms after the latest
		// call.
		handler.removeCallbacks(this.postCreateTask);
		handler.postDelayed(this.postCreateTask, 100L);
	}
	
	@Override
	public final void onResume() {
		try
		{
			super.onResume();
		}
		catch(final Exception e) {
		}
		finally {
			// Runs in finally, so the controller resumes even if super.onResume throws.
			this.controller.onResume();
		}
	}
	
	@Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The window flags are re-applied only when focus is gained, and nothing is done on focus
        // loss.
        if (hasFocus) {
            enterFullscreen();
        }
    }
}
