/*
 * Implements the event store on a Room database. The constructor builds reusable insert, delete
 * and delete-by-id statements over the LocalDbEvent table. Each interface method either wraps a
 * query in a Flow or runs one unit of work through CoroutinesRoom.execute. The two Flow queries
 * keep their pooled query object for the life of the flow and re-run whenever Room reports a
 * change to LocalDbEvent, so inserts and deletes that change rows trigger fresh emissions. Each
 * write runs inside an explicit transaction that commits only if the statement returns normally,
 * and one-shot reads release their query object as soon as the cursor is closed.
 */
package app.scan.store;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("all")
public final class EventDaoImpl implements EventDao {
  /**
   * Shared by every adapter and query below; Room's invalidation tracking on this database is what
   * makes the two Flows re-emit after writes.
   */
  public final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement, so each insertEvent call rebinds it instead of building
   * a new one.
   */
  public final EntityInsertionAdapter<LocalDbEvent> __insertAdapterOfLocalDbEvent;

  /**
   * Deletes by the entity's scanId alone; the other fields of the passed event play no part.
   */
  public final EntityDeletionOrUpdateAdapter<LocalDbEvent> __deleteAdapterOfLocalDbEvent;

  /**
   * A reusable DELETE keyed on a raw scanId string, for callers that have no full LocalDbEvent.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteEventById;

  public EventDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocalDbEvent = new EntityInsertionAdapter<LocalDbEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a conflict with an existing row over a unique key, OR REPLACE makes SQLite delete the
        // old row and insert this one, so re-saving an event overwrites it instead of failing. The
        // eight placeholders are filled in this column order by bind below.
        return "INSERT OR REPLACE INTO `LocalDbEvent` (`scanId`,`sessionId`,`customerEventName`,`customerEventId`,`platform`,`scannedAt`,`fingerprintData`,`retryCount`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Parameter positions are 1-based and follow the column list above; a null string field is
      // stored as SQL NULL, not skipped.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final LocalDbEvent entity) {
        if (entity.getScanId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getScanId());
        }
        if (entity.getSessionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSessionId());
        }
        if (entity.getCustomerEventName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomerEventName());
        }
        if (entity.getCustomerEventId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomerEventId());
        }
        if (entity.getPlatform() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlatform());
        }
        if (entity.getScannedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getScannedAt());
        }
        if (entity.getFingerprintData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFingerprintData());
        }
        // retryCount is a primitive, so it is always bound as a long and never as NULL.
        statement.bindLong(8, entity.getRetryCount());
      }
    };
    this.__deleteAdapterOfLocalDbEvent = new EntityDeletionOrUpdateAdapter<LocalDbEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A null scanId binds NULL here, and NULL = NULL is not true in SQL, so such an event
        // matches no row and nothing is deleted.
        return "DELETE FROM `LocalDbEvent` WHERE `scanId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final LocalDbEvent entity) {
        if (entity.getScanId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getScanId());
        }
      }
    };
    // The update adapter is created but not kept.
    new EntityDeletionOrUpdateAdapter<LocalDbEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites every column of the row whose scanId matches, scanId included; the ninth
        // placeholder is that WHERE key.
        return "UPDATE OR REPLACE `LocalDbEvent` SET `scanId` = ?,`sessionId` = ?,`customerEventName` = ?,`customerEventId` = ?,`platform` = ?,`scannedAt` = ?,`fingerprintData` = ?,`retryCount` = ? WHERE `scanId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final LocalDbEvent entity) {
        if (entity.getScanId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getScanId());
        }
        if (entity.getSessionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSessionId());
        }
        if (entity.getCustomerEventName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCustomerEventName());
        }
        if (entity.getCustomerEventId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCustomerEventId());
        }
        if (entity.getPlatform() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlatform());
        }
        if (entity.getScannedAt() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getScannedAt());
        }
        if (entity.getFingerprintData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFingerprintData());
        }
        statement.bindLong(8, entity.getRetryCount());
        // Position 9 repeats scanId for the WHERE clause, so the row is found by the same key it
        // is rewritten with.
        if (entity.getScanId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getScanId());
        }
      }
    };
    // Holds one DELETE statement that deleteEventById borrows with acquire and must return with
    // release after each use.
    this.__preparedStmtOfDeleteEventById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "Delete from LocalDbEvent where scanId =?";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<LocalDbEvent>> observeEvents() {
    // The columns are listed in a fixed order, which lets the mapping below read them by position
    // 0 to 7 without looking up names.
    final String _sql = "Select `LocalDbEvent`.`scanId` AS `scanId`, `LocalDbEvent`.`sessionId` AS `sessionId`, `LocalDbEvent`.`customerEventName` AS `customerEventName`, `LocalDbEvent`.`customerEventId` AS `customerEventId`, `LocalDbEvent`.`platform` AS `platform`, `LocalDbEvent`.`scannedAt` AS `scannedAt`, `LocalDbEvent`.`fingerprintData` AS `fingerprintData`, `LocalDbEvent`.`retryCount` AS `retryCount` from LocalDbEvent";
    // No arguments are bound. This pooled query object serves every re-run of the flow, so it is
    // released only in finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each re-run is not wrapped in a transaction; naming LocalDbEvent in the table
    // list makes any change to that table re-run the query and emit a new list.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"LocalDbEvent"}, new Callable<List<LocalDbEvent>>() {
      @Override
      @SuppressLint("RestrictedApi")
      public List<LocalDbEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized to the row count so the list does not grow while filling; an empty table yields
          // an empty list, not null.
          final List<LocalDbEvent> _result = new ArrayList<LocalDbEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalDbEvent _item;
            final String _tmpScanId;
            // Each text column is checked for NULL first, so a missing value becomes a null field
            // rather than resting on the cursor's conversion.
            if (_cursor.isNull(0)) {
              _tmpScanId = null;
            } else {
              _tmpScanId = _cursor.getString(0);
            }
            final String _tmpSessionId;
            if (_cursor.isNull(1)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getString(1);
            }
            final String _tmpCustomerEventName;
            if (_cursor.isNull(2)) {
              _tmpCustomerEventName = null;
            } else {
              _tmpCustomerEventName = _cursor.getString(2);
            }
            final String _tmpCustomerEventId;
            if (_cursor.isNull(3)) {
              _tmpCustomerEventId = null;
            } else {
              _tmpCustomerEventId = _cursor.getString(3);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(4)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(4);
            }
            final String _tmpScannedAt;
            if (_cursor.isNull(5)) {
              _tmpScannedAt = null;
            } else {
              _tmpScannedAt = _cursor.getString(5);
            }
            final String _tmpFingerprintData;
            if (_cursor.isNull(6)) {
              _tmpFingerprintData = null;
            } else {
              _tmpFingerprintData = _cursor.getString(6);
            }
            final int _tmpRetryCount;
            // retryCount has no NULL check and is read straight into an int.
            _tmpRetryCount = _cursor.getInt(7);
            _item = new LocalDbEvent(_tmpScanId,_tmpSessionId,_tmpCustomerEventName,_tmpCustomerEventId,_tmpPlatform,_tmpScannedAt,_tmpFingerprintData,_tmpRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, even when mapping throws, while the query object
          // stays alive for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is garbage-collected, since the flow may call it any number
        // of times before then.
        _statement.release();
      }
    });
  }

  /**
   * Emits each stored event's scanId with its rowid as priority, again after every write.
   */
  @Override
  public Flow<List<RetryEvent>> retryEvents() {
    // rowid is SQLite's implicit row key. Because INSERT OR REPLACE deletes a conflicting row and
    // inserts a new one, a re-saved event can come back with a different rowid.
    final String _sql = "Select scanId, rowid from LocalDbEvent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Set up for invalidation as observeEvents is: any change to LocalDbEvent re-runs this query
    // and emits the whole list again.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"LocalDbEvent"}, new Callable<List<RetryEvent>>() {
      @Override
      @SuppressLint("RestrictedApi")
      public List<RetryEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RetryEvent> _result = new ArrayList<RetryEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Column 0 is scanId and column 1 is rowid, matching the select order; rowid is read
            // as a long.
            _result.add(new RetryEvent(_cursor.getString(0), _cursor.getLong(1)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in observeEvents, the query object outlives each run and is freed only here.
        _statement.release();
      }
    });
  }

  @Override
  public Object insertEvent(final LocalDbEvent event,
      final Continuation<? super Unit> $completion) {
    // true marks this as a transactional write for Room; the suspend call completes with Unit on
    // success.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Opened before the insert so the write commits atomically; endTransaction in finally
        // commits only if setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          __insertAdapterOfLocalDbEvent.insert(event);
          // Skipped if insert throws. In that case endTransaction rolls the insert back and the
          // exception reaches the calling coroutine.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getEvents(final Continuation<? super List<LocalDbEvent>> $completion) {
    // Uses the same explicit column order as observeEvents, read by position below.
    final String _sql = "Select `LocalDbEvent`.`scanId` AS `scanId`, `LocalDbEvent`.`sessionId` AS `sessionId`, `LocalDbEvent`.`customerEventName` AS `customerEventName`, `LocalDbEvent`.`customerEventId` AS `customerEventId`, `LocalDbEvent`.`platform` AS `platform`, `LocalDbEvent`.`scannedAt` AS `scannedAt`, `LocalDbEvent`.`fingerprintData` AS `fingerprintData`, `LocalDbEvent`.`retryCount` AS `retryCount` from LocalDbEvent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passed to execute, which cancels this signal if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means a plain read, not a transaction. Unlike the flows, this runs once and returns a
    // snapshot list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LocalDbEvent>>() {
      @Override
      @SuppressLint("RestrictedApi")
      public List<LocalDbEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<LocalDbEvent> _result = new ArrayList<LocalDbEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LocalDbEvent _item;
            final String _tmpScanId;
            if (_cursor.isNull(0)) {
              _tmpScanId = null;
            } else {
              _tmpScanId = _cursor.getString(0);
            }
            final String _tmpSessionId;
            if (_cursor.isNull(1)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getString(1);
            }
            final String _tmpCustomerEventName;
            if (_cursor.isNull(2)) {
              _tmpCustomerEventName = null;
            } else {
              _tmpCustomerEventName = _cursor.getString(2);
            }
            final String _tmpCustomerEventId;
            if (_cursor.isNull(3)) {
              _tmpCustomerEventId = null;
            } else {
              _tmpCustomerEventId = _cursor.getString(3);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(4)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(4);
            }
            final String _tmpScannedAt;
            if (_cursor.isNull(5)) {
              _tmpScannedAt = null;
            } else {
              _tmpScannedAt = _cursor.getString(5);
            }
            final String _tmpFingerprintData;
            if (_cursor.isNull(6)) {
              _tmpFingerprintData = null;
            } else {
              _tmpFingerprintData = _cursor.getString(6);
            }
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(7);
            _item = new LocalDbEvent(_tmpScanId,_tmpSessionId,_tmpCustomerEventName,_tmpCustomerEventId,_tmpPlatform,_tmpScannedAt,_tmpFingerprintData,_tmpRetryCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here because this query object serves exactly one run.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getEventById(final String scanId,
      final Continuation<? super LocalDbEvent> $completion) {
    // Select * leaves column order to the table definition, so the body looks up indices by name
    // instead of by position.
    final String _sql = "Select * from LocalDbEvent where scanId =?";
    // One placeholder, bound just below before the query is handed to execute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null scanId is bound as NULL, which matches no row, so the call then completes with null.
    if (scanId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scanId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LocalDbEvent>() {
      @Override
      @SuppressLint("RestrictedApi")
      public LocalDbEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws IllegalArgumentException if a column is absent from the result, so a schema
          // mismatch surfaces before any row is read.
          final int _cursorIndexOfScanId = CursorUtil.getColumnIndexOrThrow(_cursor, "scanId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfCustomerEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerEventName");
          final int _cursorIndexOfCustomerEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerEventId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfScannedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "scannedAt");
          final int _cursorIndexOfFingerprintData = CursorUtil.getColumnIndexOrThrow(_cursor, "fingerprintData");
          final int _cursorIndexOfRetryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "retryCount");
          final LocalDbEvent _result;
          // Only the first matching row is mapped; any further rows with the same scanId are
          // ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpScanId;
            if (_cursor.isNull(_cursorIndexOfScanId)) {
              _tmpScanId = null;
            } else {
              _tmpScanId = _cursor.getString(_cursorIndexOfScanId);
            }
            final String _tmpSessionId;
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _tmpSessionId = null;
            } else {
              _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            }
            final String _tmpCustomerEventName;
            if (_cursor.isNull(_cursorIndexOfCustomerEventName)) {
              _tmpCustomerEventName = null;
            } else {
              _tmpCustomerEventName = _cursor.getString(_cursorIndexOfCustomerEventName);
            }
            final String _tmpCustomerEventId;
            if (_cursor.isNull(_cursorIndexOfCustomerEventId)) {
              _tmpCustomerEventId = null;
            } else {
              _tmpCustomerEventId = _cursor.getString(_cursorIndexOfCustomerEventId);
            }
            final String _tmpPlatform;
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _tmpPlatform = null;
            } else {
              _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            }
            final String _tmpScannedAt;
            if (_cursor.isNull(_cursorIndexOfScannedAt)) {
              _tmpScannedAt = null;
            } else {
              _tmpScannedAt = _cursor.getString(_cursorIndexOfScannedAt);
            }
            final String _tmpFingerprintData;
            if (_cursor.isNull(_cursorIndexOfFingerprintData)) {
              _tmpFingerprintData = null;
            } else {
              _tmpFingerprintData = _cursor.getString(_cursorIndexOfFingerprintData);
            }
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount);
            _result = new LocalDbEvent(_tmpScanId,_tmpSessionId,_tmpCustomerEventName,_tmpCustomerEventId,_tmpPlatform,_tmpScannedAt,_tmpFingerprintData,_tmpRetryCount);
          } else {
            // When no row matches, the suspend call completes with null instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This query object serves a single run, so it is released along with the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEvent(final LocalDbEvent event,
      final Continuation<? super Unit> $completion) {
    // true routes this write as insertEvent does; if a row is removed, Room then re-emits both
    // flows.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds scanId and runs the DELETE. The count of affected rows it returns is
          // discarded, so deleting an absent event completes normally.
          __deleteAdapterOfLocalDbEvent.handle(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEventById(final String eventId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared statement. It is bound before the transaction opens and must be
        // handed back in finally so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventById.acquire();
        int _argIndex = 1;
        // As with getEventById, a null id binds NULL and so deletes nothing.
        if (eventId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, eventId);
        }
        __db.beginTransaction();
        try {
          // Returns the number of rows removed, which is ignored; zero is not treated as an error.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction on every path, including when the delete throws.
          __preparedStmtOfDeleteEventById.release(_stmt);
        }
      }
    }, $completion);
  }
}
