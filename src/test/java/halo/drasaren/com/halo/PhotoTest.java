/*
 * Tests the photo channel against MediaProvider, which answers every query from one in-memory
 * SQLite files table whatever the URI, so the selections and sort orders the plugin builds run as
 * real SQL. setUp registers the provider under MediaStore's authority and inserts three images in
 * the camera and shots buckets plus one video. Calls go through call(), which runs the main looper
 * until the plugin answers. Setting gone makes the provider return no cursor, which shows how the
 * listing calls handle an unavailable provider.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The photo gallery plugin over a media provider holding three images in two buckets and a video. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private static final String CHANNEL = "com.zentavik.holoPhoto";

    /** The phone's media provider: one files table in SQLite, whatever the collection asked for; no cursor while gone. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with a null path, so the database is in memory and each provider setup starts
         * empty.
         */
        private SQLiteDatabase db;
        /**
         * When set, query returns null as an unavailable provider would, while insert still works.
         */
        boolean gone;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The columns use the MediaStore names; if the plugin asks for a column missing here,
            // SQLite throws on the query.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, date_modified INTEGER,"
                    + " width INTEGER, height INTEGER, _display_name TEXT, relative_path TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, media_type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so every collection sees the same rows and only the media_type
            // column separates images from videos.
            return gone ? null : db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the collection uri with the new row id appended, and setUp keeps that last
            // segment as the asset id.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Dart app;
    private MediaProvider media;
    /**
     * Id of the only row whose file exists on disk, which the thumbnail and full-file calls need.
     */
    private String newestImage;

    @Before
    public void setUp() throws IOException {
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri files = MediaStore.Files.getContentUri("external");
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes the shared test image's bytes into the temp file so the plugin has a real
            // image to decode.
            out.write(Base64.decode(ReceiptPrintTest.IMAGE, Base64.DEFAULT));
        }
        // The images are dated 300, 200 and 100 and the video 400, which fixes newest-first order.
        // With pageSize 2, image page 0 is the temp file and 2.png, and page 1 is 3.png.
        newestImage = media.insert(files, row(image.getPath(), 300, "camera", "Camera", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)).getLastPathSegment();
        media.insert(files, row("/sdcard/DCIM/2.png", 200, "camera", "Camera", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        media.insert(files, row("/sdcard/Pictures/3.png", 100, "shots", "Screenshots", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        media.insert(files, row("/sdcard/Movies/4.mp4", 400, "movies", "Movies", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        app = new Dart();
    }

    /**
     * The date added and the date modified both get the same value, so sorting on either gives one
     * order.
     */
    private static ContentValues row(String path, long modified, String bucketId, String bucketName, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("width", 8);
        values.put("height", 8);
        values.put("_display_name", new File(path).getName());
        values.put("relative_path", "DCIM/");
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("media_type", mediaType);
        return values;
    }

    /**
     * The plugin answers from a later task, so this waits on the main looper and fails after ten
     * seconds if no answer comes.
     */
    private Object call(String method, Map<String, Object> args) {
        Answer answer = app.dart.invokeMethod(CHANNEL, method, args);
        Dart.await(() -> answer.answered);
        return answer.value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> data(Object result) {
        return (List<Map<String, Object>>) ((Map<String, Object>) result).get("data");
    }

    /**
     * An empty id means all albums, page counts from 0, and pageSize is fixed at 2.
     */
    private List<String> page(String galleryId, int type, int page) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", galleryId);
        args.put("type", type);
        args.put("page", page);
        args.put("pageSize", 2);
        return data(call("getAssetWithGalleryId", args)).stream().map(asset -> (String) asset.get("path")).collect(Collectors.toList());
    }

    @Test
    public void galleryListAnswersTheImageAlbumsWithTheirCounts() {
        // Two camera images and one screenshot give Camera with 2 and Screenshots with 1, and type
        // 1 leaves out the Movies bucket. The sort keeps the check independent of album order.
        List<Map<String, Object>> albums = data(call("getGalleryList", Map.of("type", 1)));
        albums.sort(Comparator.comparing(album -> (String) album.get("name")));
        assertEquals(List.of("Camera", "Screenshots"), albums.stream().map(album -> album.get("name")).collect(Collectors.toList()));
        assertEquals(List.of(2, 1), albums.stream().map(album -> album.get("length")).collect(Collectors.toList()));
    }

    @Test
    public void assetsComeInPagesNewestFirst() {
        List<String> first = page("", 1, 0);
        assertEquals(2, first.size());
        // Index 0 is the temp file, whose path is not fixed, so only index 1 is checked.
        assertEquals("/sdcard/DCIM/2.png", first.get(1));
        assertEquals(List.of("/sdcard/Pictures/3.png"), page("", 1, 1));
        // An unknown bucket id gives an empty list rather than an error.
        assertEquals(List.of(), page("none", 1, 0));
        // type 0 is images and videos
        assertEquals("/sdcard/Movies/4.mp4", page("", 0, 0).get(0));
        assertEquals("/sdcard/DCIM/2.png", page("camera", 0, 0).get(1));

        // With no cursor, both listing calls answer an empty data list instead of failing.
        media.gone = true;
        assertEquals(List.of(), page("", 1, 0));
        assertEquals(List.of(), data(call("getGalleryList", Map.of("type", 1))));
    }

    @Test
    public void thumbFullFileAndPlatformVersion() {
        Map<String, Object> args = new HashMap<>();
        args.put("id", newestImage);
        // Format 1 asks for PNG and 0 for JPEG, which the leading bytes confirm, and the thumbnail
        // comes back exactly 4 by 3.
        args.put("option", Map.of("width", 4, "height", 3, "format", 1, "quality", 90));
        byte[] png = (byte[]) call("getThumb", args);
        Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, thumb.getWidth());
        assertEquals(3, thumb.getHeight());
        assertEquals((byte) 0x89, png[0]); // PNG's signature
        assertEquals('P', png[1]);

        args.put("option", Map.of("width", 4, "height", 3, "format", 0, "quality", 90));
        byte[] jpeg = (byte[]) call("getThumb", args);
        assertEquals((byte) 0xFF, jpeg[0]); // JPEG's start of image
        assertEquals((byte) 0xD8, jpeg[1]);

        // isOrigin false still gives the path of an existing .png file.
        String path = (String) call("getFullFile", Map.of("id", newestImage, "isOrigin", false));
        assertTrue(path.endsWith(".png"));
        assertTrue(new File(path).isFile());
        assertEquals(null, call("getFullFile", Map.of("id", "999", "isOrigin", false))); // no such asset
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
    }
}
