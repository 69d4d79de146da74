/*
 * Opens the settings panel the way a player does, then checks each option, each button and each
 * overlay panel reached from it, and finally the rules that decide which changes start a new game.
 * Options are found by sprite depth. 62 to 65 give three to six pegs, 66 to 69 pick symbols, and
 * 70 to 72 are repeats, the extra colour and empty space. 73 and 74 are sound and flash, 75 to 77
 * themes, and 78 and 79 one or two players; 91 to 95 are the apply, exit, help, games and rate
 * buttons. Slides advance with frames(), and store links are checked against a browser registered
 * in the Robolectric package manager.
 */
package rc4812.android.classicmastermind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import com.google.android.material.snackbar.SnackbarContentLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


import app.menu.MenuPanel;
import app.menu.SlideToggle;
import app.menu2.MainMenuScene;
import app.surface.Sprite;
import game.rate.RatePromptPanel;
import panel.SlidingBanner;
import sprite.IconCaptionSprite;

/**
 * J21-J24, J27, J28 and J05: the settings panel, its options and buttons, the panels reached from
 * it and Back; then the rules they rest on.
 */
public class SettingsTest extends GameTest {

    /** Taps the board-strip button and lets the board slide aside. */
    private SlideToggle openSettings() {
        // The board-strip button toggles the panel, and frames() lets the slide finish so the
        // panel reports opened.
        tap(view.getPanelCodigo().boardButton);
        frames();
        SlideToggle settings = view.getPanelSettings();
        assertTrue(settings.opened.get());
        return settings;
    }

    /** The settings panel's button or option of this depth (62-79, 91-95). */
    private Sprite option(int depth) {
        // Searches the settings menu's children in order and returns the first one with that
        // depth. It returns null when no such option is shown, which is how the rate tests tell
        // whether button 95 is offered.
        for (Sprite child : view.getPanelSettings().shadow.children) {
            if (child.getDepth() == depth) {
                return child;
            }
        }
        return null;
    }

    private void tapOption(int... depths) {
        // Taps run in the order given, which matters within one group of options, where the last
        // tap wins.
        for (int depth : depths) {
            tap(option(depth));
        }
    }

    /** Taps a sprite laid out in the coordinates of an overlay panel. */
    private void tapIn(Sprite panel, Sprite item) {
        // Items of an overlay keep coordinates relative to their panel, so the panel's position is
        // added to reach screen coordinates.
        tap(panel.getX() + centerX(item), panel.getY() + centerY(item));
    }

    /** Drags the first tray colour into the first hole of row 1: a game in progress. */
    private void placePeg() {
        // A nonzero first hole is what later tests use to tell a kept game from a new one, which
        // leaves it empty.
        drag(view.getPanelPegs().children[0].counter.cells[0], view.getPanelTablero().cells[0].counter.cells[0]);
        assertTrue(state.board[0][0] != 0);
    }

    /** Restarts with the session counter that MenuPanel's rate rule reads. */
    private void restartWithPlayCount(int playCount) {
        // NMP holds the session count. It is written inside the restart callback, so the new start
        // reads it.
        restart(() -> activity.getSharedPreferences("settingsMaster", Context.MODE_PRIVATE).edit()
                .putInt("NMP", playCount).commit());
    }

    private void registerBrowser() {
        // Registers a made-up activity for https view intents, so a store-page intent resolves and
        // Robolectric records it as started.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private String storePage(String id) {
        return "https://play.google.com/store/apps/details?id=" + id;
    }

    @Test
    public void j21SettingsOpenAndCloseSlidingTheBoard() {
        Sprite button = view.getPanelCodigo().boardButton;
        float boardX = view.getPanelTablero().getX();
        tap(button);
        SlideToggle settings = view.getPanelSettings();
        assertNotNull(settings);
        // Three frames catch the slide partway: the template has moved right but has not yet
        // reached settings.limit.
        frames(3);
        float sliding = view.getPlantilla().getX();
        assertTrue(sliding > 0 && sliding < settings.limit);
        frames();
        assertTrue(settings.opened.get());
        // Once open, the template sits at limit, and the board has moved right by the same amount.
        assertEquals(settings.limit, view.getPlantilla().getX(), 0.01f);
        assertEquals(boardX + settings.limit, view.getPanelTablero().getX(), 0.01f);

        tap(button);
        frames();
        assertNull(view.getPanelSettings());
        assertEquals(boardX, view.getPanelTablero().getX(), 0.01f);

        // A swipe right on the records column or the row numbers opens; a swipe left on the row
        // numbers, or Back, closes.
        Sprite records = view.getPanelRecords();
        // A 200-pixel horizontal drag counts as a swipe. Its direction and the panel it starts on
        // decide whether it opens or closes the settings.
        drag(records, centerX(records) + 200, centerY(records));
        frames();
        assertTrue(view.getPanelSettings().opened.get());
        Sprite numbers = view.getPanelNumeros();
        drag(numbers, centerX(numbers) - 200, centerY(numbers));
        frames();
        assertNull(view.getPanelSettings());
        assertEquals(boardX, view.getPanelTablero().getX(), 0.01f);

        drag(numbers, centerX(numbers) + 200, centerY(numbers));
        frames();
        assertTrue(view.getPanelSettings().opened.get());
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelSettings());
        assertEquals(boardX, view.getPanelTablero().getX(), 0.01f);
    }

    @Test
    public void j22CodeLengthsGiveNewLayoutAndNewGame() {
        // The four code lengths give 3 to 6 pegs, each paired with its row count and tray size;
        // for example, depth 64 gives 5 pegs, 12 rows and 8 colours.
        int[] depths = {62, 63, 64, 65};
        int[] rows = {8, 10, 12, 15};
        int[] colours = {5, 6, 8, 10};
        for (int i = 0; i < depths.length; i++) {
            int[] before = state.secretCode;
            openSettings();
            tapOption(depths[i]);
            // Closing the panel applies the pending length: it builds a new layout and draws a new
            // code array, which the identity check below confirms.
            tap(view.getPanelCodigo().boardButton);
            frames();
            assertEquals(i + 3, state.pegCount);
            assertEquals(i + 3, state.secretCode.length);
            assertTrue(before != state.secretCode);
            assertEquals(rows[i], state.getRowCount());
            assertEquals(rows[i], view.getPanelTablero().cells.length);
            assertEquals(i + 3, view.getPanelTablero().cells[0].counter.cells.length);
            assertEquals(colours[i], view.getPanelPegs().children.length);
        }
        // The last length chosen, 6 pegs, comes back after restart together with its 15-row board.
        restart(() -> { });
        assertEquals(6, state.pegCount);
        assertEquals(15, view.getPanelTablero().cells.length);
    }

    @Test
    public void j22RepeatsExtraColourAndEmptySpaceChangeTheColourSetAndSurviveRestart() {
        assertFalse(state.repeatColors);
        openSettings();
        tapOption(70, 71, 72);
        tap(view.getPanelCodigo().boardButton);
        frames();
        assertTrue(state.repeatColors);
        // Empty space adds colour 0 and the extra colour adds 11, which makes 8 candidates from
        // the default 6.
        assertTrue(state.candidates.contains(11));
        assertTrue(state.candidates.contains(0));
        // The tray gets the extra colour; the empty space has no tray slot.
        assertEquals(8, view.getPanelPegs().children.length);
        assertNull(view.getPanelPegs().children[7]);
        restart(() -> { });
        assertTrue(state.repeatColors);
        assertTrue(state.hasColor11);
        assertTrue(state.allowZero);
        assertEquals(8, state.candidates.size());
    }

    @Test
    public void j22SymbolsSoundFlashAndThemesApplyWithoutNewGameAndSurviveRestart() {
        // A placed peg marks a game in progress, so the later checks show that these options kept
        // the game.
        placePeg();
        int[] code = state.secretCode.clone();
        // The first candidate's cached peg bitmap, compared by identity after closing to show that
        // the pegs were drawn again.
        Object peg = game.bitmapCache.bitmapCache.get(state.candidates.get(0));
        SlideToggle settings = openSettings();
        MenuPanel panel = settings.shadow;
        String[] labels = {"Repeated letters", "Repeated shapes", "Repeated colors", "Repeated numbers"};
        int[] symbols = {68, 69, 66, 67};
        // Each symbol option changes the repeated-items label at once, but timePref stays 0 until
        // the panel closes.
        for (int i = 0; i < symbols.length; i++) {
            tapOption(symbols[i]);
            assertEquals(labels[i], panel.repeatedButton.label.text.get());
        }
        assertEquals(0, state.timePref);

        // Sound, flash and the colour themes take effect at once.
        tapOption(73, 74);
        assertFalse(state.soundOn);
        assertTrue(state.showHints);
        Object[] themes = {game.colorTheme.LIGHT, game.colorTheme.DARK, game.colorTheme.CLASSIC};
        // Depths 77, 76 and 75 give colour groups 2, 1 and 0 and the themes LIGHT, DARK and
        // CLASSIC. Tapping 76 last leaves DARK with group 1.
        for (int theme = 0; theme < 3; theme++) {
            tapOption(77 - theme);
            assertEquals(2 - theme, state.colorGroup);
            assertSame(themes[theme], game.colorTheme.currentTheme.get());
        }
        tapOption(76);

        tap(view.getPanelCodigo().boardButton);
        frames();
        // Numbers: the pegs are drawn again, in the same game.
        assertEquals(1, state.timePref);
        assertNotSame(peg, game.bitmapCache.bitmapCache.get(state.candidates.get(0)));
        assertArrayEquals(code, state.secretCode);
        assertTrue(state.board[0][0] != 0);

        // Flash: picking up a piece flashes the screen for 100 ms.
        Sprite piece = view.getPanelPegs().children[0].counter.cells[0];
        touch(MotionEvent.ACTION_DOWN, centerX(piece), centerY(piece));
        assertNotNull(game.overlayLayout.getForeground());
        idle(100);
        assertNull(game.overlayLayout.getForeground());
        touch(MotionEvent.ACTION_UP, centerX(piece), centerY(piece));

        // Every one of these choices comes back after restart, together with the same code, since
        // none of them started a new game.
        restart(() -> { });
        assertEquals(1, state.timePref);
        assertFalse(state.soundOn);
        assertTrue(state.showHints);
        assertEquals(1, state.colorGroup);
        assertSame(game.colorTheme.DARK, game.colorTheme.currentTheme.get());
        assertArrayEquals(code, state.secretCode);
    }

    @Test
    public void j22TwoPlayersStartsWithCodeEntryAndOnePlayerWithComputerCode() {
        openSettings();
        // Two players starts code entry: gameState becomes 2, the game counts as finished, and an
        // all-zero code waits to be set.
        tapOption(79);
        tap(view.getPanelCodigo().boardButton);
        frames();
        assertEquals(2, state.gameState);
        assertTrue(state.isFinished());
        assertArrayEquals(new int[4], state.secretCode);
        restart(() -> { });
        assertEquals(2, state.gameState);
        assertTrue(state.isFinished());

        openSettings();
        // Switching back to one player draws a computer code with no zero peg.
        tapOption(78);
        tap(view.getPanelCodigo().boardButton);
        frames();
        assertEquals(1, state.gameState);
        assertFalse(state.isFinished());
        for (int peg : state.secretCode) {
            assertTrue(peg != 0);
        }
    }

    @Test
    public void j23ApplyButtonStartsNewGameWithPendingSettings() {
        // Nothing pending: still a new game.
        placePeg();
        // Apply closes the panel and starts a new game even with nothing pending, which the
        // emptied hole shows.
        openSettings();
        tapOption(91);
        frames();
        assertNull(view.getPanelSettings());
        assertEquals(0, state.board[0][0]);

        openSettings();
        // With 64 and 71 pending, apply gives five pegs, twelve rows and the extra colour.
        tapOption(64, 71);
        tapOption(91);
        frames();
        assertNull(view.getPanelSettings());
        assertEquals(5, state.pegCount);
        assertTrue(state.hasColor11);
        assertEquals(12, view.getPanelTablero().cells.length);
    }

    @Test
    public void j23ExitButtonDropsPendingSettingsAndLeaves() {
        int[] code = state.secretCode.clone();
        openSettings();
        // Three pegs and repeats are left pending, while sound is applied as soon as it is tapped.
        // Exit finishes the activity without applying the pending ones, so pegCount is still 4.
        tapOption(62, 70, 73);
        tapOption(92);
        withoutExit(() -> frames());
        assertTrue(activity.isFinishing());
        assertEquals(4, state.pegCount);
        restart(() -> { });
        // The pending code length and repeats are dropped; sound, applied at once, stays off.
        assertEquals(4, state.pegCount);
        assertFalse(state.repeatColors);
        assertFalse(state.soundOn);
        assertArrayEquals(code, state.secretCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measure: the banner's height follows it
    public void j24HelpBannerScrollsAndClosesByButtonOrBack() {
        openSettings();
        tapOption(93);
        frames();
        SlidingBanner help = view.getPanelAyuda();
        assertTrue(help.active.get());
        // The banner opens unscrolled with an icon. Its top button closes it and gives input back
        // to the settings panel.
        assertEquals(0, help.offset, 0.01f);
        assertNotNull(help.icon);
        tapIn(help, help.topButton);
        frames();
        assertNull(view.getPanelAyuda());
        assertTrue(view.getPanelSettings().enabled.get());

        // The help text fits the banner at every size; a text three times as long scrolls by
        // drag, as far as its end and back.
        String text = activity.getString(R.string.help_text);
        // Tripling the help text makes it longer than the banner, so a drag scrolls it.
        view.showAyuda(text + "\n\n" + text + "\n\n" + text);
        frames();
        help = view.getPanelAyuda();
        drag(help, centerX(help), centerY(help) - 200);
        assertTrue(help.offset < 0);
        // A very long drag up is clamped at help.getHeight() - help.bounds.offsetY, and the
        // reverse drag is clamped at 0.
        drag(help, centerX(help), centerY(help) - 5000);
        assertEquals(help.getHeight() - help.bounds.offsetY, help.offset, 0.01f);
        drag(help, centerX(help), centerY(help) + 5000);
        assertEquals(0, help.offset, 0.01f);

        // Back closes only the help banner; the settings panel stays open beneath it.
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelAyuda());
        assertTrue(view.getPanelSettings().opened.get());
    }

    @Test
    public void j27GamesListOpensStorePagesOrSaysThereIsNoNetwork() {
        registerBrowser();
        openSettings();
        tapOption(94);
        frames();
        // Nine games are listed, and the one at depth 128 is the item whose store page is checked.
        assertEquals(9, view.getPanelGames().items.size());
        IconCaptionSprite mastermind = null;
        for (IconCaptionSprite item : view.getPanelGames().items) {
            if (item.getDepth() == 128) {
                mastermind = item;
            }
        }
        tapIn(view.getPanelGames(), mastermind);
        // With a browser registered, the tap starts a view intent for that item's store page.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(storePage("example.android.mastermind"), started.getDataString());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap starts nothing and a snackbar shows the message instead;
        // the idle lets the message be posted.
        shadowOf(network).setActiveNetworkInfo(null);
        tapIn(view.getPanelGames(), mastermind);
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not connect to Google Play.",
                ((SnackbarContentLayout) game.snackbar.view.getChildAt(0)).getMessageView().getText().toString());

        MainMenuScene games = view.getPanelGames();
        tapIn(games, games.bottomBar);
        frames();
        assertNull(view.getPanelGames());
        // Closed means slid out of sight: its right edge at the left of the screen.
        assertEquals(-games.plate.offsetX, games.offsetX, 0.01f);
    }

    @Test
    public void j28RatePanelOpensThisGamesStorePageOnce() {
        // Session 3 is one on which the rate button is offered.
        restartWithPlayCount(3);
        registerBrowser();
        openSettings();
        assertNotNull(option(95));
        tapOption(95);
        frames();
        RatePromptPanel rate = view.getPanelStars();
        assertTrue(rate.open.get());
        // The bottom stars open this game's own store page, and resetOnLoss reads false
        // afterwards.
        tapIn(rate, rate.bottomStars);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(storePage("example.android.classicmastermind"), started.getDataString());
        assertFalse(state.resetOnLoss);
        // The top stars close the panel, which slides out to minus its background's offsetX.
        tapIn(rate, rate.topStars);
        frames();
        assertNull(view.getPanelStars());
        assertEquals(-rate.background.offsetX, rate.offsetX, 0.01f);

        // Not offered again, even on a session that would show it.
        restartWithPlayCount(6);
        openSettings();
        assertNull(option(95));
    }

    @Test
    public void j05BackClosesTopPanelThenSettingsThenSavesAndQuits() {
        // Session 3 makes the rate button available, so all three overlays can be opened in turn.
        restartWithPlayCount(3);
        placePeg();
        int[] code = state.secretCode.clone();
        openSettings();
        tapOption(93);
        frames();
        // Each Back closes only the topmost overlay (help, then rating, then games) and leaves
        // settings open.
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelAyuda());
        tapOption(95);
        frames();
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelStars());
        tapOption(94);
        frames();
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelGames());
        assertTrue(view.getPanelSettings().opened.get());

        // The next Back closes settings without leaving the activity.
        activity.onBackPressed();
        frames();
        assertNull(view.getPanelSettings());
        assertFalse(activity.isFinishing());

        // The save file is emptied first, so the SZC found after the last Back can only come from
        // the save written on quitting.
        SharedPreferences saved = activity.getSharedPreferences("partidaMaster", Context.MODE_PRIVATE);
        saved.edit().clear().commit();
        withoutExit(() -> activity.onBackPressed());
        assertTrue(activity.isFinishing());
        assertEquals(4, saved.getInt("SZC", 0));
        int peg = state.board[0][0];
        // The restart loads that save, bringing back the same code and the placed peg.
        restart(() -> { });
        assertArrayEquals(code, state.secretCode);
        assertEquals(peg, state.board[0][0]);
    }

    // ---- Rules ----

    @Test
    public void onlyCodeLengthColourSetAndPlayersRestartTheGame() {
        // These, all together, keep the game.
        placePeg();
        openSettings();
        // Numbers, sound, flash and the dark theme are applied without a new game, so the placed
        // peg survives Back.
        tapOption(67, 73, 74, 76);
        activity.onBackPressed();
        frames();
        assertTrue(state.board[0][0] != 0);

        // Each of these, alone, starts a new one.
        for (int depth : new int[] {62, 70, 71, 72, 79}) {
            placePeg();
            openSettings();
            tapOption(depth);
            activity.onBackPressed();
            frames();
            assertEquals("option " + depth, 0, state.board[0][0]);
        }
    }

    @Test
    public void rateButtonIsOfferedOnEveryThirdSessionFromTheThird() {
        // Sessions 3 and 6 show the rate button and sessions 2 and 4 do not.
        int[] sessions = {2, 3, 4, 6};
        boolean[] offered = {false, true, false, true};
        for (int i = 0; i < sessions.length; i++) {
            restartWithPlayCount(sessions[i]);
            openSettings();
            assertEquals("session " + sessions[i], offered[i], option(95) != null);
        }
    }

    @Test
    public void inTwoPlayerCodeEntryRepeatsAndEmptySpaceApplyInPlace() {
        // Two-player code entry is switched on first, which leaves the game finished.
        openSettings();
        tapOption(79);
        activity.onBackPressed();
        frames();
        assertTrue(state.isFinished());
        // The code-maker puts a colour into the code.
        drag(view.getPanelPegs().children[0].counter.cells[0], view.getPanelCodigo().scoreLabel.cells[0]);
        int colour = state.secretCode[0];
        assertTrue(colour != 0);
        openSettings();
        // Repeats and empty space, which start a new game in one-player play, here change the
        // colour set but keep the code already entered.
        tapOption(70, 72);
        activity.onBackPressed();
        frames();
        assertEquals(colour, state.secretCode[0]);
        assertTrue(state.isFinished());
        assertTrue(state.repeatColors);
        assertTrue(state.allowZero);
        assertTrue(state.candidates.contains(0));
    }

    @Test
    public void closingAppliesOnlyAPendingCopyThatDiffers() {
        placePeg();
        openSettings();
        // Each opening takes a fresh copy with nothing pending; closing it changes nothing.
        assertFalse(game.pendingScreen.get().pending);
        // The fresh copy holds the current settings, here the default four pegs.
        assertEquals(4, game.pendingScreen.get().pegCount);
        tap(view.getPanelCodigo().boardButton);
        frames();
        assertTrue(state.board[0][0] != 0);

        // An option toggled twice is pending but equal: the game is kept.
        openSettings();
        // Tapping 71 twice marks the copy pending, yet it equals the current settings, so closing
        // keeps the game and hasColor11 stays false.
        tapOption(71, 71);
        assertTrue(game.pendingScreen.get().pending);
        activity.onBackPressed();
        frames();
        assertTrue(state.board[0][0] != 0);
        assertFalse(state.hasColor11);
    }
}
