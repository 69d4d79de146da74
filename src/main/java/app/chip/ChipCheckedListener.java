package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * Forwards check changes to chip.checkedChangeListener. If it is null, the change is dropped.
 */
public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final Chip chip;

    public ChipCheckedListener(final Chip chip) {
	this.chip = chip;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
	final CompoundButton.OnCheckedChangeListener listener = chip.checkedChangeListener;
	if (listener != null) listener.onCheckedChanged(buttonView, isChecked);
    }
}
