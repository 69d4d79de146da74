/*
 * Stand-in for androidx.appcompat.app.AlertDialog and its Builder: a platform
 * android.app.AlertDialog whose text views (the message among them) are inflated as
 * AppCompatTextViews, as AppCompat inflates them.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(final Context context) {
        super(context);
        // The dialog's layout is inflated on show, through this same inflater.
        LayoutInflater.from(getContext()).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(final View parent, final String name, final Context viewContext,
                    final AttributeSet attrs) {
                return onCreateView(name, viewContext, attrs);
            }

            @Override
            public View onCreateView(final String name, final Context viewContext, final AttributeSet attrs) {
                // Only TextView is swapped here; AppCompat's inflater also swaps Button and other
                // widgets.
                return "TextView".equals(name)
                        ? new AppCompatTextView(viewContext, attrs, android.R.attr.textViewStyle) : null;
            }
        });
    }

    /**
     * Collects what the dialog shows, then builds and shows it.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private CharSequence positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonListener;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setTitle(final CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(final CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(final CharSequence text, final DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonListener = listener;
            return this;
        }

        /**
         * Unlike androidx, only the title, message, cancelable flag and a positive button are
         * kept, with no create, negative or neutral buttons.
         */
        public AlertDialog show() {
            final AlertDialog dialog = new AlertDialog(this.context);
            dialog.setTitle(this.title);
            dialog.setMessage(this.message);
            dialog.setCancelable(this.cancelable);
            if (this.positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveButtonText, this.positiveButtonListener);
            }
            dialog.show();
            return dialog;
        }
    }
}
