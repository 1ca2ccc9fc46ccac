/*
 * Builds the Android TV recommendation notification for one match. build() makes sure the
 * notification channel exists. It then sets title, description, card image, click intent and
 * background image URI on a NotificationCompat builder and returns the result through
 * BigPictureStyle. Every notification built here shares one channel and one group.
 */
package br.tv.horizonte.android.premierefc.leanback.recommendations.presentation

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import br.tv.horizonte.android.premierefc.R

private const val RECOMMENDATIONS_NOTIFICATION_CHANNEL_ID = "recommendations_notification_channel_id"
private const val RECOMMENDATIONS_NOTIFICATION_GROUP = "matches"

class RecommendationNotificationBuilder(private val context: Context,
                                        private val title: String,
                                        private val description: String,
                                        private val image: Bitmap,
                                        private val backgroundImageURI: String? = null,
                                        private val smallIcon: Int,
                                        private val intent: PendingIntent
) {
    companion object {
        private val TAG = RecommendationNotificationBuilder::class.simpleName
    }

    fun build(): Notification {
        // The channel is created on every build. Creating it again with an existing id does not
        // reset user settings, and below Android 8.0 the compat call does nothing.
        NotificationManagerCompat.from(context).createNotificationChannel(
                NotificationChannelCompat.Builder(RECOMMENDATIONS_NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.recommendations_channel_name))
                        .build())
        val extra = Bundle()
        // With the default null, the extra is still put and holds a null string.
        extra.putString(NotificationCompat.EXTRA_BACKGROUND_IMAGE_URI, backgroundImageURI)

        val builder = NotificationCompat.Builder(context, RECOMMENDATIONS_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setSmallIcon(smallIcon)
                .setLargeIcon(image)
                .setContentIntent(intent)
                .setGroup(RECOMMENDATIONS_NOTIFICATION_GROUP)
                .setColor(ContextCompat.getColor(context, R.color.fastlane_background))
                .addExtras(extra)

        // Building through the style applies BigPictureStyle to the builder before the
        // Notification is produced.
        return NotificationCompat.BigPictureStyle(builder).build()!!
    }
}
