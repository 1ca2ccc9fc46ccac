/*
 * Keeps a loaded video's fields as mutable properties with defaults. It derives live status, CDN,
 * CDN kind and playback info from contentType and the main resource, and makes the whole object
 * Parcelable. A Parcel carries no field names, so writeToParcel and createFromParcel must handle
 * every field at the same position with matching types. A field added to one side but not the
 * other shifts every later read. The derived properties are recomputed on each access, so changing
 * resource or signal changes what they return.
 */
package com.selvoro.video.player.plugin.container

import android.os.Parcel
import android.os.Parcelable
import com.selvoro.video.player.internal.Cdn
import com.selvoro.video.player.internal.Resource
import com.selvoro.video.player.internal.VideoSessionResponse2.Metadata.ContentType2
import com.selvoro.video.player.internal.readNonNullString
import com.selvoro.video.player.internal.readNullableInt
import com.selvoro.video.player.internal.readNullableString
import com.selvoro.video.player.internal.writeNullableInt
import com.selvoro.video.player.internal.writeNullableString

/**
 * The loaded video as the plugins read it, travelling under the "videoInfo" bundle key. The main
 * resource is resource; resources holds the alternates. Durations are in milliseconds.
 */
class VideoInfo(
    var videoId: Int,
    var title: String = "",
    var program: String = "",
    var kind: String = "",
    var channel: String = "",
    var category: String = "",
    var createdAt: String = "",
    var exhibitedAt: String = "",
    var cuepoints: List<Cuepoint> = emptyList(),
    var languages: Map<String, List<String>> = emptyMap(),
    var programId: Int = 0,
    var channelId: Int = 0,
    var duration: Int = 0,
    var serviceId: Int? = null,
    var providerId: String? = null,
    var contentType: String? = null,
    var geofencingRestriction: Boolean = false,
    var adultRestriction: Boolean = false,
    var isSubscriberOnly: Boolean = false,
    var isArchived: Boolean = false,
    var transmissionId: Int? = null,
    var affiliateCode: String? = null,
    var signal: String? = null,
    var drm: String? = null,
    var drmLicenseUrl: String? = null,
    var thumbsPreviewBaseUrl: String? = null,
    var isDrm: Boolean = false,
    var resource: Resource? = null,
    var adAccountId: String? = null,
    var adCmsId: String? = null,
    var adUnit: String? = null,
    var adCustomData: String? = null,
    var resources: List<Resource> = emptyList(),
    var contentRatingCriteria: List<String> = emptyList(),
    var contentRating: String? = null,
    var selfRated: Boolean = false,
    var urlForConsumption: String? = null,
    var authCookie: String? = null,
    var queryStringTemplate: String? = null
) : Parcelable {

    /**
     * True only when contentType equals the LIVE label, "Live". Null, "Video", "Unknown" or a
     * different case such as "live" all give false.
     */
    val isLive: Boolean
        get() = contentType == ContentType2.LIVE.value

    /**
     * The CDN of the main resource. CDNs are not validated here.
     */
    val cdn: Cdn?
        get() = resource?.cdn?.let { Cdn(it, it, isValidated = false, isValidationFailed = false) }

    /**
     * The kind of CDN of the main resource.
     */
    val encoding: CdnType
        get() = CdnType.fromName(resource?.cdn)

    /**
     * posterUrl is the live signal, which names the live thumbnails.
     */
    val playbackInfo: PlaybackInfo
        get() = PlaybackInfo(resource?.url, videoId.toString(), signal)

    /**
     * Writes the fields in constructor order, and flattens the languages map by hand. Nullable
     * values go through the write-nullable helpers and are read back with the matching
     * read-nullable helpers. Non-null strings use plain writeString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(videoId)
        // These seven strings can't be null, so plain writeString is enough, and the reader
        // restores them with readNonNullString.
        parcel.writeString(title)
        parcel.writeString(program)
        parcel.writeString(kind)
        parcel.writeString(channel)
        parcel.writeString(category)
        parcel.writeString(createdAt)
        parcel.writeString(exhibitedAt)
        // Cuepoint must be Parcelable. The list is read back with Cuepoint.CREATOR, and orEmpty on
        // that side turns a null list into an empty one.
        parcel.writeTypedList(cuepoints)
        // The size goes first so the reader knows how many pairs follow. For example, {"en": ["a",
        // "b"]} writes 1, then "en", then the list ["a", "b"].
        parcel.writeInt(languages.size)
        languages.forEach { (language, values) ->
            parcel.writeString(language)
            parcel.writeStringList(values)
        }
        parcel.writeInt(programId)
        parcel.writeInt(channelId)
        parcel.writeInt(duration)
        parcel.writeNullableInt(serviceId)
        parcel.writeNullableString(providerId)
        parcel.writeNullableString(contentType)
        // Booleans travel as 1 or 0 and are read back as true for any non-zero int.
        parcel.writeInt(if (geofencingRestriction) 1 else 0)
        parcel.writeInt(if (adultRestriction) 1 else 0)
        parcel.writeInt(if (isSubscriberOnly) 1 else 0)
        parcel.writeInt(if (isArchived) 1 else 0)
        parcel.writeNullableInt(transmissionId)
        parcel.writeNullableString(affiliateCode)
        parcel.writeNullableString(signal)
        parcel.writeNullableString(drm)
        parcel.writeNullableString(drmLicenseUrl)
        parcel.writeNullableString(thumbsPreviewBaseUrl)
        parcel.writeInt(if (isDrm) 1 else 0)
        // The nullable main resource goes through writeParcelable, which also records its class.
        // The reader passes Resource's class loader so it can find that class.
        parcel.writeParcelable(resource, flags)
        parcel.writeNullableString(adAccountId)
        parcel.writeNullableString(adCmsId)
        parcel.writeNullableString(adUnit)
        parcel.writeNullableString(adCustomData)
        // The alternates come back through Resource.CREATOR, and a null list is read as empty.
        parcel.writeTypedList(resources)
        parcel.writeStringList(contentRatingCriteria)
        parcel.writeNullableString(contentRating)
        parcel.writeInt(if (selfRated) 1 else 0)
        parcel.writeNullableString(urlForConsumption)
        parcel.writeNullableString(authCookie)
        // This is the last field on both sides, so a new field must be appended to both in the
        // same place.
        parcel.writeNullableString(queryStringTemplate)
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcel looks up
     * to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<VideoInfo> {
        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        override fun createFromParcel(parcel: Parcel): VideoInfo = VideoInfo(
            videoId = parcel.readInt(),
            title = parcel.readNonNullString(),
            program = parcel.readNonNullString(),
            kind = parcel.readNonNullString(),
            channel = parcel.readNonNullString(),
            category = parcel.readNonNullString(),
            createdAt = parcel.readNonNullString(),
            exhibitedAt = parcel.readNonNullString(),
            cuepoints = parcel.createTypedArrayList(Cuepoint.CREATOR).orEmpty(),
            languages = (0 until parcel.readInt()).associate {
                // Reads each key before its list, mirroring the write. The map keeps insertion
                // order, and a null list becomes empty.
                parcel.readNonNullString() to parcel.createStringArrayList().orEmpty()
            },
            programId = parcel.readInt(),
            channelId = parcel.readInt(),
            duration = parcel.readInt(),
            serviceId = parcel.readNullableInt(),
            providerId = parcel.readNullableString(),
            contentType = parcel.readNullableString(),
            geofencingRestriction = parcel.readInt() != 0,
            adultRestriction = parcel.readInt() != 0,
            isSubscriberOnly = parcel.readInt() != 0,
            isArchived = parcel.readInt() != 0,
            transmissionId = parcel.readNullableInt(),
            affiliateCode = parcel.readNullableString(),
            signal = parcel.readNullableString(),
            drm = parcel.readNullableString(),
            drmLicenseUrl = parcel.readNullableString(),
            thumbsPreviewBaseUrl = parcel.readNullableString(),
            isDrm = parcel.readInt() != 0,
            resource = parcel.readParcelable(Resource::class.java.classLoader),
            adAccountId = parcel.readNullableString(),
            adCmsId = parcel.readNullableString(),
            adUnit = parcel.readNullableString(),
            adCustomData = parcel.readNullableString(),
            resources = parcel.createTypedArrayList(Resource.CREATOR).orEmpty(),
            contentRatingCriteria = parcel.createStringArrayList().orEmpty(),
            contentRating = parcel.readNullableString(),
            selfRated = parcel.readInt() != 0,
            urlForConsumption = parcel.readNullableString(),
            authCookie = parcel.readNullableString(),
            queryStringTemplate = parcel.readNullableString()
        )

        /**
         * Returns an array of null slots for the framework to fill.
         */
        override fun newArray(size: Int): Array<VideoInfo?> = arrayOfNulls(size)
    }
}
