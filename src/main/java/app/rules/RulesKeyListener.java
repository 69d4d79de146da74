/*
 * The Back key records the first run as done and closes the dialog. Returning true consumes every
 * key event, so other keys have no effect on the dialog.
 */
package app.rules;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class RulesKeyListener implements DialogInterface.OnKeyListener {

    public final RulesDialog dialog;

    public RulesKeyListener(final RulesDialog rulesDialog) {
	dialog = rulesDialog;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    final RulesDialog rulesDialog = this.dialog;
	    RulesDialog.markFirstRun(rulesDialog);
	    rulesDialog.dismiss();
	}
	return true;
    }
}
