/*
 * Any button in the rules dialog, whichever was pressed, records in preferences that the first run
 * is over.
 */
package app.rules;

import android.content.DialogInterface;

public final class FirstRunClickListener implements DialogInterface.OnClickListener {

    public final RulesDialog dialog;

    public FirstRunClickListener(final RulesDialog rulesDialog) {
	dialog = rulesDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	RulesDialog.markFirstRun(this.dialog);
    }
}
