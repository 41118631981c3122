/*
 * Host stand-in for Android's media provider, which Robolectric lacks. It answers MediaStore.Files
 * queries with the photos and videos saved under DCIM (newest first), an image's or video's own row,
 * getType, opening an item's file, and insert of an image (a file under DCIM, its values kept).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {
    private static final Pattern MEDIA_TYPE = Pattern.compile(MediaStore.Files.FileColumns.MEDIA_TYPE + "\\s*=\\s*(\\d+)");

    private final List<File> files = new ArrayList<File>();
    private final Map<Long, ContentValues> inserted = new HashMap<Long, ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * IDs are this provider's list positions plus one, handed out as files are first seen, unlike
     * the real provider's database row ids.
     */
    private long idOf(File file) {
        if (!files.contains(file)) {
            files.add(file);
        }
        return files.indexOf(file) + 1;
    }

    private static int mediaType(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp4")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase();
        return mediaType(file) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static void collect(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, found);
            } else if (mediaType(child) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
                found.add(child);
            }
        }
    }

    /** The file of an images/media/ID or video/media/ID uri, or null. */
    private File item(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 4 && segments.get(2).equals("media") && segments.get(3).matches("\\d+")) {
            int index = Integer.parseInt(segments.get(3)) - 1;
            return index < files.size() ? files.get(index) : null;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        }
        List<File> found = new ArrayList<File>();
        if (uri.equals(MediaStore.Files.getContentUri("external"))) {
            collect(dcim(), found);
            List<Integer> types = new ArrayList<Integer>();
            // Only "media_type = N" terms in the selection are honoured; other conditions and all
            // selectionArgs are ignored, whereas the real provider applies the whole SQL
            // selection.
            Matcher matcher = MEDIA_TYPE.matcher(selection == null ? "" : selection);
            while (matcher.find()) {
                types.add(Integer.parseInt(matcher.group(1)));
            }
            for (int i = found.size() - 1; i >= 0; i--) {
                if (!types.isEmpty() && !types.contains(mediaType(found.get(i)))) {
                    found.remove(i);
                }
            }
            // The order is fixed to newest first with names descending as the tie-break, so
            // sortOrder is ignored, unlike the real provider.
            Collections.sort(found, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int byDate = Long.compare(b.lastModified(), a.lastModified());
                    return byDate != 0 ? byDate : b.getName().compareTo(a.getName());
                }
            });
        } else if (item(uri) != null) {
            found.add(item(uri));
        }

        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : found) {
            long id = idOf(file);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (column.equals(MediaStore.MediaColumns._ID)) {
                    row[i] = id;
                } else if (column.equals(MediaStore.MediaColumns.DATA)) {
                    row[i] = file.getPath();
                } else if (column.equals(MediaStore.MediaColumns.DATE_ADDED)) {
                    row[i] = file.lastModified() / 1000;
                } else if (column.equals(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
                    row[i] = mediaType(file);
                } else if (column.equals(MediaStore.MediaColumns.MIME_TYPE)) {
                    row[i] = mimeType(file);
                } else if (column.equals(MediaStore.MediaColumns.TITLE)) {
                    row[i] = file.getName().replaceFirst("\\.[^.]*$", "");
                } else if (column.equals(MediaStore.MediaColumns.WIDTH)) {
                    row[i] = Math.max(bounds.outWidth, 0);
                } else if (column.equals(MediaStore.MediaColumns.HEIGHT)) {
                    row[i] = Math.max(bounds.outHeight, 0);
                } else if (inserted.containsKey(id)) {
                    row[i] = inserted.get(id).get(column);
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return "vnd.android.cursor.dir/image";
        }
        File file = item(uri);
        return file == null ? null : mimeType(file);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = item(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the images collection accepts inserts; other uris give null, while the real
        // provider also takes inserts into video and other collections.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        File file = new File(dcim(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = idOf(file);
        inserted.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 rows are reported, unlike the real provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are dropped and report 0 rows, whereas the real provider changes the matching
        // rows.
        return 0;
    }
}
