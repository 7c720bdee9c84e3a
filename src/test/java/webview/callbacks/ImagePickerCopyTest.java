/*
 * Checks that picking content URIs copies each readable one into the app cache and reports it to
 * Dart. pick wires a test content provider and registered input streams to a WebViewCallbackTask
 * of kind 5, runs it, drains the main looper and returns the list kept by a MainThreadResult with
 * no delegate. check then compares each entry's path, file name, bytes, uri, name, size and MIME
 * type against the expected values.
 */
package webview.callbacks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import channels.*;
import imagepicker.ImagePickerHost;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerCopyTest {
    /**
     * Only "/a" yields a display-name row and only "/b" reports a type, so the two URIs cover the
     * name-from-query case and the type-from-resolver case.
     */
    public static class Src extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (u.getPath().equals("/a")) c.addRow(new Object[] {"photo.png"});
            return c;
        }
        public String getType(Uri u) { return u.getPath().equals("/b") ? "image/webp" : null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    final Activity act = Robolectric.buildActivity(Activity.class).create().get();
    final byte[] a = {1, 2, 3}, b = new byte[10000];

    List<Map<String, Object>> pick(String type, String... names) throws Exception {
        // Seeded, so b holds the same bytes on every run.
        new Random(1).nextBytes(b);
        Robolectric.setupContentProvider(Src.class, "t");
        List<Uri> uris = new ArrayList<>();
        for (String n : names) uris.add(Uri.parse("content://t/" + n));
        // No stream is registered for "c", which makes it the unreadable URI.
        shadowOf(act.getContentResolver()).registerInputStream(Uri.parse("content://t/a"), new ByteArrayInputStream(a));
        shadowOf(act.getContentResolver()).registerInputStream(Uri.parse("content://t/b"), new ByteArrayInputStream(b));
        MainThreadResult reply = new MainThreadResult(null);
        new WebViewCallbackTask(new ImagePickerHost(act), type, uris, reply, 5).run();
        // Runs any work the task posted to the main looper before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (List<Map<String, Object>>) reply.result;
    }

    void check(Map<String, Object> m, String dir, String file, String uri, String name, byte[] bytes, String type) throws Exception {
        File f = new File((String) m.get("path"));
        assertEquals(new File(act.getCacheDir(), dir), f.getParentFile());
        assertTrue(f.getName(), f.getName().matches(file));
        assertArrayEquals(bytes, Files.readAllBytes(f.toPath()));
        // When no display name is expected, the reported name must equal the cached file's own
        // name; size is compared as a long.
        assertEquals(List.of("content://t/" + uri, name == null ? f.getName() : name, (long) bytes.length, type),
                List.of(m.get("uri"), m.get("name"), m.get("size"), m.get("mimeType")));
    }

    @Test
    public void copiesReadableImagesAndSkipsTheUnreadable() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("webp", "image/webp");
        List<Map<String, Object>> out = pick("image", "a", "c", "b");
        // "c" is dropped, yet the file suffixes are 0 and 2, so each copy is numbered by its
        // position among the picked URIs, not among the copies made.
        assertEquals(2, out.size());
        check(out.get(0), "picked_images", "img_\\d+_0\\.png", "a", "photo.png", a, "image/*");
        // "b" has no name row, so its extension comes from "image/webp" through the mapping added
        // above.
        check(out.get(1), "picked_images", "img_\\d+_2\\.webp", "b", null, b, "image/webp");
    }

    @Test
    public void videosGoToPickedVideos() throws Exception {
        List<Map<String, Object>> out = pick("video", "a");
        assertEquals(1, out.size());
        check(out.get(0), "picked_videos", "vid_\\d+_0\\.png", "a", "photo.png", a, "video/*");
    }
}
