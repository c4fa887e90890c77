// Stand-in for the stores' and Meta's referrer content providers (device services: AppGallery's
// common data, the Galaxy Store's referrer, the Facebook app's install referrer). Each answers the
// one row that a test or run put in it, with the columns the query asks for.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ReferrerProvider extends ContentProvider {
  private String[] columns = new String[0];
  private Object[] row;

  public void put(String[] columns, Object... row) {
    this.columns = columns;
    this.row = row;
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String[] names = projection == null ? columns : projection;
    MatrixCursor cursor = new MatrixCursor(names);
    if (row != null) {
      Object[] values = new Object[names.length];
      for (int i = 0; i < names.length; i++) {
        values[i] = row[java.util.Arrays.asList(columns).indexOf(names[i])];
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
