// Stand-in for the stores' and Meta's referrer content providers (device services: AppGallery's
// common data, the Galaxy Store's referrer, the Facebook app's install referrer). A query gets the
// row that a test or run put in for its URI path and selection arguments, with the columns it asks
// for; any other query gets no row.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReferrerProvider extends ContentProvider {
  private final Map<String, String[]> columns = new HashMap<>();
  private final Map<String, Object[]> rows = new HashMap<>();

  public void put(String path, String[] selectionArgs, String[] columns, Object... row) {
    String key = path + Arrays.toString(selectionArgs);
    this.columns.put(key, columns);
    rows.put(key, row);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String key = uri.getPath() + Arrays.toString(selectionArgs);
    Object[] row = rows.get(key);
    String[] names = projection != null ? projection : columns.getOrDefault(key, new String[0]);
    MatrixCursor cursor = new MatrixCursor(names);
    if (row != null) {
      Object[] values = new Object[names.length];
      for (int i = 0; i < names.length; i++) {
        values[i] = row[Arrays.asList(columns.get(key)).indexOf(names[i])];
      }
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }
}
