// Stand-in for androidx.tvprovider's ChannelLogoUtils (not served by Maven Central): writes a
// channel's logo to the platform TV provider as a PNG.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.tv.TvContract;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Unlike the library's ChannelLogoUtils, which also has loadChannelLogo to read a stored logo
 * back, this one can only store logos.
 */
public final class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /** Reads the image at logoUri (http(s) or a content/file/resource URI) and stores it. */
    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        Bitmap logo;
        String scheme = logoUri.getScheme();
        try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(logoUri.toString()).openStream()
                : context.getContentResolver().openInputStream(logoUri)) {
            logo = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Failed to load the logo " + logoUri, e);
            return false;
        }
        return logo != null && storeChannelLogo(context, channelId, logo);
    }

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        Uri logoUri = TvContract.buildChannelLogoUri(channelId);
        try (OutputStream out = context.getContentResolver().openOutputStream(logoUri)) {
            if (out == null) {
                return false;
            }
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Failed to store the logo of channel " + channelId, e);
            return false;
        }
    }
}
