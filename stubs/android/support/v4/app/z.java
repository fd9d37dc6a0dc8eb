// Stand-in for the support library's NotificationCompat (renamed `z` in this build), over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class z {
    // BigTextStyle
    public static class b {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public b b(CharSequence text) {
            style.bigText(text);
            return this;
        }

        public b a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }
    }

    // Builder
    public static class c {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        public c(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public c d(int color) {
            builder.setColor(color);
            return this;
        }

        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public c b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public c a(z.b style) {
            builder.setStyle(style.style);
            return this;
        }

        public c e(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        @SuppressWarnings("deprecation")
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        @SuppressWarnings("deprecation")
        public c a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
