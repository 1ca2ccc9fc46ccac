// Stand-in for androidx.tvprovider's TvContractCompat (androidx.tvprovider is not served by Maven
// Central): the called constants and helpers, taken from the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return TvContract.buildWatchNextProgramUri(watchNextProgramId);
    }

    /** Asks the system to show the channel on the home screen (API 26+). */
    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewProgramColumns {
        public static final int TYPE_CLIP = TvContract.PreviewPrograms.TYPE_CLIP;
        public static final int TYPE_EVENT = TvContract.PreviewPrograms.TYPE_EVENT;
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;
        public static final int AVAILABILITY_PAID_CONTENT = TvContract.PreviewPrograms.AVAILABILITY_PAID_CONTENT;
        /** Free content; the platform contract of this SDK has no constant for it. */
        public static final int AVAILABILITY_FREE = 4;

        private PreviewProgramColumns() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

        private PreviewPrograms() {
        }
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final String COLUMN_INTERNAL_PROVIDER_ID = TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID;
        public static final int WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE;

        private WatchNextPrograms() {
        }
    }
}
