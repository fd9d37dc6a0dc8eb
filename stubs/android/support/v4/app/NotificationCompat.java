// Stand-in for the support library's NotificationCompat, over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
    // BigTextStyle
    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }
    }

    // Builder
    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
