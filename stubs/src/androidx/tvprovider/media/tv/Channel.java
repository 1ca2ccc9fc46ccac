// Stand-in for androidx.tvprovider's Channel (not served by Maven Central): a channel row of the
// platform's TV provider, built with the called setters.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Unlike the library's Channel, this one has no getters or fromCursor, and its Builder sets only
 * type, display name and app-link intent URI.
 */
public final class Channel {

    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
