// Stand-in for the support library's AlertDialog (renamed `d` in this build), over the framework AlertDialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class d {
    final AlertDialog dialog;

    d(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context, int theme) {
            builder = new AlertDialog.Builder(context, theme);
        }

        public a a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a b(View view) {
            builder.setView(view);
            return this;
        }

        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        // create
        public d b() {
            return new d(builder.create());
        }

        // show: creates a dialog and shows it
        public d c() {
            d created = b();
            created.dialog.show();
            return created;
        }
    }
}
