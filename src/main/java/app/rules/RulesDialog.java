/*
 * Holds the activity, texts and AlertDialog for the rules screen, and stores in private
 * preferences that the rules were seen.
 */
package app.rules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.input.GameController;

public final class RulesDialog {

    public final AppCompatActivity activity;
    public AlertDialog alertDialog = null;

    public String title = "Game Rules";
    public String continueLabel = "Continue";
    /**
     * HTML text of the dialog, built by MainActivity.
     */
    public String message;
    public String errorMessage = "Oops! something has gone wrong";

    public RulesDialog(final GameController parentGame) {
	activity = parentGame.activity;
    }

    public static void markFirstRun(final RulesDialog rulesDialog) {

	// Uses the private preferences file "RulesGame".
	final SharedPreferences.Editor editor = rulesDialog.activity.getSharedPreferences("RulesGame", Context.MODE_PRIVATE).edit();

	if (editor != null) {

	    try {

		editor.putBoolean("isFirstRun", false);

	    } catch (final Exception ex) {

		// If the put throws, clear marks every value in the file for removal, and the apply below
		// writes that.
		editor.clear();

	    } finally {

		try {
		    // apply writes asynchronously, and any failure here is ignored.
		    editor.apply();
		} catch (final Exception e) {
		}
	    }

	}
    }

    public void dismiss() {
	final AlertDialog alertDialog = this.alertDialog;
	if (alertDialog != null) {
	    try {
		// cancel closes the dialog and also notifies its cancel listener, if one is set.
		synchronized (alertDialog) {
		    this.alertDialog.cancel();
		}
	    } catch (final Exception ex) {
	    }
	}
    }
}
