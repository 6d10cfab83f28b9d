// Stand-in for the support library's NotificationCompat (com.android.support:support-compat, not
// served), which Parse's push receiver builds its notifications with: the members Parse calls,
// handing on to androidx.core's NotificationCompat.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds notifications for Parse through androidx.core.
 */
public class NotificationCompat {

    public abstract static class Style {
        abstract androidx.core.app.NotificationCompat.Style toAndroidx();
    }

    public static class BigTextStyle extends Style {
        private final androidx.core.app.NotificationCompat.BigTextStyle style =
                new androidx.core.app.NotificationCompat.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        androidx.core.app.NotificationCompat.Style toAndroidx() {
            return style;
        }
    }

    /**
     * Only the setters shown exist, while the support library's Builder has many more, such as
     * setPriority and setOngoing.
     */
    public static class Builder {
        private final androidx.core.app.NotificationCompat.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws a NullPointerException here, whereas the support library's
            // Builder.setStyle accepts null and clears the style.
            builder.setStyle(style.toAndroidx());
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
