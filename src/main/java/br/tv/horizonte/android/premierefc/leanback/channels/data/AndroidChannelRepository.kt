/*
 * Writes preview channels and their programs into the Android TV provider through the
 * ContentResolver. addChannel inserts a channel row, copies the row id onto the given Channel,
 * stores its logo and may ask for the channel to be shown. addProgramToChannel inserts a preview
 * program under a channel id and copies its row id onto the Program. Both methods return the
 * object they received, which LocalChannelRepository then saves.
 */
package br.tv.horizonte.android.premierefc.leanback.channels.data

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.VectorDrawable
import android.media.tv.TvContract
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.TvContractCompat.Channels.TYPE_PREVIEW
import androidx.tvprovider.media.tv.Channel as TvAppChannel
import br.tv.horizonte.android.premierefc.PremiereApplication
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Channel
import br.tv.horizonte.android.premierefc.leanback.channels.domain.Program

class AndroidChannelRepository(private val applicationContext: Context) {
    fun addChannel(channel: Channel) : Channel {
        val newChannel = TvAppChannel.Builder()
                .setType(TYPE_PREVIEW)
                .setDisplayName(channel.name)
                .setAppLinkIntentUri(channel.uri)
                .build()

        val channelUri =
                applicationContext.contentResolver.insert(
                        TvContractCompat.Channels.CONTENT_URI,
                        newChannel.toContentValues()
                )

        // parseId reads the new row id from the last segment of the returned URI. When insert
        // returns null, channel.id keeps its previous value, and the logo below is stored under
        // that value.
        val channelId = channelUri?.let { uri ->
            ContentUris.parseId(uri)
        }

        channelId?.let { channel.id = it }

        addLogo(channel)

        if (channel.isDefault && channelId != null) {
            TvContractCompat.requestChannelBrowsable(applicationContext, channelId)
        }

        return channel
    }

    fun addProgramToChannel(channelId: Long, program: Program) : Program {
        val programToAdd = PreviewProgram.Builder()
                .setChannelId(channelId)
                .setContentId(program.internalId)
                .setTitle(program.title)
                .setDescription(program.description)
                .setPosterArtUri(program.posterArtUri)
                .setLive(program.isLive)
                .setIntentUri(program.uri)

        // These three fields are nullable, so each builder field is set only when a value exists;
        // ProgramMapper, for example, fills only the start time.
        program.duration?.let { programToAdd.setDurationMillis(it) }
        program.startTimeUTC?.let { programToAdd.setStartTimeUtcMillis(it) }
        program.endTimeUTC?.let { programToAdd.setEndTimeUtcMillis(it) }

        // Only CHANNEL, EVENT and CLIP are mapped, so any other type leaves the type column unset.
        // The availability block below treats values other than PAID_CONTENT and FREE the same
        // way.
        when(program.type) {
            Program.Type.CHANNEL -> programToAdd.setType(TvContractCompat.PreviewProgramColumns.TYPE_CHANNEL)
            Program.Type.EVENT -> programToAdd.setType(TvContractCompat.PreviewProgramColumns.TYPE_EVENT)
            Program.Type.CLIP -> programToAdd.setType(TvContractCompat.PreviewProgramColumns.TYPE_CLIP)
            else -> {}
        }

        when(program.availability) {
            Program.Availability.PAID_CONTENT -> programToAdd.setAvailability(TvContractCompat.PreviewProgramColumns.AVAILABILITY_PAID_CONTENT)
            Program.Availability.FREE -> programToAdd.setAvailability(TvContractCompat.PreviewProgramColumns.AVAILABILITY_FREE)
            else -> {}
        }

        val programUri =
                applicationContext.contentResolver.insert(
                        TvContract.PreviewPrograms.CONTENT_URI,
                        programToAdd.build().toContentValues()
                )

        programUri?.let { uri ->
            program.id = ContentUris.parseId(uri)
        }

        return program
    }

    private fun addLogo(channel:Channel) {
        // logoUri takes precedence. storeChannelLogo returns a non-null Boolean, so the elvis
        // branch runs only when logoUri is null, and then only if a logoResourceId exists.
        channel.logoUri?.let { uri ->
            ChannelLogoUtils.storeChannelLogo(applicationContext, channel.id, uri)
        } ?: channel.logoResourceId?.let { resourceId ->
            val logoBitmap = convertToBitmap(applicationContext, resourceId)

            ChannelLogoUtils.storeChannelLogo(PremiereApplication.sharedInstance, channel.id, logoBitmap)
        }
    }

    private fun convertToBitmap(context: Context, resourceId: Int): Bitmap {
        val drawable = context.getDrawable(resourceId)

        // BitmapFactory cannot decode vector resources, so they are drawn onto a new ARGB_8888
        // bitmap at their intrinsic size. For example, a 96 by 96 pixel vector gives a bitmap of
        // 36,864 bytes at four bytes per pixel. Any other drawable, or a null result from
        // getDrawable, goes to decodeResource.
        if (drawable is VectorDrawable) {
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        } else {
            return BitmapFactory.decodeResource(context.resources, resourceId)
        }
    }
}
