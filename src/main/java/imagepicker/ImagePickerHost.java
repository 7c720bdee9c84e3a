package imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/** The activity that picked media is copied for, and the extension rule of the copies. */
public final class ImagePickerHost {
    public final Activity activity;

    public ImagePickerHost(Activity activity) {
        this.activity = activity;
    }

    /** The name's own extension, else the one of the provider's type, else mp4 or jpg. */
    public static String getExtension(ContentResolver cr, Uri uri, String originalName, boolean isVideo) {
        if (originalName != null) {
            int dot = originalName.lastIndexOf('.');
            if (dot >= 0 && dot < originalName.length() - 1) {
                return originalName.substring(dot + 1);
            }
        }
        String type = cr.getType(uri);
        String fromType = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        if (fromType != null) {
            return fromType;
        }
        return isVideo ? "mp4" : "jpg";
    }
}
