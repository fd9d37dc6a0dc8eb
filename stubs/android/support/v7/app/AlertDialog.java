// Stand-in for the support library's AlertDialog, over the framework AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Not a Dialog, unlike the support AlertDialog: it only wraps the framework dialog and offers none
 * of its methods such as dismiss.
 */
public class AlertDialog {
    final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context, int theme) {
            builder = new android.app.AlertDialog.Builder(context, theme);
        }

        public AlertDialog.Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public AlertDialog.Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public AlertDialog.Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialog.Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog.Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }

        // Creates a dialog and shows it.
        public AlertDialog show() {
            AlertDialog created = create();
            created.dialog.show();
            return created;
        }
    }
}
