// Stand-in for androidx.tvprovider's PreviewProgram (not served by Maven Central): a program row
// of a preview channel in the platform's TV provider, built with the called setters.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Unlike the library's PreviewProgram, this one has no getters, no fromCursor and no Builder copy
 * constructor, and its Builder sets only the columns below.
 */
public final class PreviewProgram {

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setContentId(String contentId) {
            values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, contentId);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public Builder setLive(boolean live) {
            values.put(TvContract.PreviewPrograms.COLUMN_LIVE, live ? 1 : 0);
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                    intentUri == null ? null : intentUri.toString());
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            values.put(TvContract.PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return this;
        }

        public Builder setStartTimeUtcMillis(long startTimeUtcMillis) {
            values.put(TvContract.PreviewPrograms.COLUMN_START_TIME_UTC_MILLIS, startTimeUtcMillis);
            return this;
        }

        public Builder setEndTimeUtcMillis(long endTimeUtcMillis) {
            values.put(TvContract.PreviewPrograms.COLUMN_END_TIME_UTC_MILLIS, endTimeUtcMillis);
            return this;
        }

        public Builder setType(int type) {
            values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setAvailability(int availability) {
            values.put(TvContract.PreviewPrograms.COLUMN_AVAILABILITY, availability);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
