/*
 * Implements ExerciseRecordDao over the pexercise_local table using Room's runtime classes. Writes
 * go through three adapters whose SQL and binding are fixed in the constructor, each run inside
 * its own transaction. Reads bind their arguments into a pooled RoomSQLiteQuery and map rows with
 * readRow. The LiveData reads are backed by Room's invalidation tracker, so they re-run whenever
 * pexercise_local changes.
 */
package app.exercise.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.Solution;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the pexercise_local table (a student's solutions of proposed exercises), with
 * the queries of its exercise_local twin. Solution's fields are named after its columns.
 */
public final class PexerciseLocalDao implements ExerciseRecordDao {
  /**
   * The database every adapter, query and transaction here uses.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Solution> __insertionAdapterOfPexerciseLocal;

  public final EntityDeletionOrUpdateAdapter<Solution> __deletionAdapterOfPexerciseLocal;

  public final EntityDeletionOrUpdateAdapter<Solution> __updateAdapterOfPexerciseLocal;

  public PexerciseLocalDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPexerciseLocal = new EntityInsertionAdapter<Solution>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts with the new one is deleted and replaced rather
        // than the insert failing.
        return "INSERT OR REPLACE INTO `pexercise_local` (`id`,`user_id`,`remote_id`,`group_id`,`name`,`statement`,`fb_editable`,`blocked_voice`,`filename`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Solution value) {
        bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfPexerciseLocal = new EntityDeletionOrUpdateAdapter<Solution>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pexercise_local` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Solution value) {
        // Only the id is bound; the delete ignores the record's other fields.
        bindInteger(stmt, 1, value.id);
      }
    };
    this.__updateAdapterOfPexerciseLocal = new EntityDeletionOrUpdateAdapter<Solution>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict rolls back this statement and fails the call.
        return "UPDATE OR ABORT `pexercise_local` SET `id` = ?,`user_id` = ?,`remote_id` = ?,`group_id` = ?,`name` = ?,`statement` = ?,`fb_editable` = ?,`blocked_voice` = ?,`filename` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Solution value) {
        bindColumns(stmt, value);
        // The tenth placeholder is the WHERE id, so a record's current id selects the row its
        // columns overwrite.
        bindInteger(stmt, 10, value.id);
      }
    };
  }

  /**
   * Binds placeholders 1 to 9 in the column order of the INSERT and UPDATE statements, which both
   * use it.
   */
  static void bindColumns(SupportSQLiteStatement stmt, Solution value) {
    bindInteger(stmt, 1, value.id);
    bindInteger(stmt, 2, value.userId);
    bindInteger(stmt, 3, value.remoteId);
    bindInteger(stmt, 4, value.groupId);
    bindText(stmt, 5, value.name);
    bindText(stmt, 6, value.statement);
    bindInteger(stmt, 7, value.fbEditable);
    bindInteger(stmt, 8, value.blockedVoice);
    bindText(stmt, 9, value.fileName);
  }

  /**
   * Null binds SQL NULL; other values are widened to long.
   */
  static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Solution record) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful before endTransaction the write is rolled back, so an
    // exception from the adapter leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPexerciseLocal.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Solution record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of changed rows is not reported; an id with no row updates nothing.
      __updateAdapterOfPexerciseLocal.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Solution record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPexerciseLocal.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Solution findByUserAndName(final Integer userId, final String exName) {
    // Returns the first matching row or null; if several rows share user and name, the query does
    // not fix which one comes first.
    final String _sql = "SELECT * FROM pexercise_local WHERE user_id = ? AND name = ?";
    // acquire takes a statement with two arguments from Room's pool; release in the finally block
    // returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, userId);
    }
    if (exName == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, exName);
    }
    __db.assertNotSuspendingTransaction();
    // Synchronous: the query runs on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readRow(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Solution>> findAllByUser(final Integer userId) {
    // Rows are sorted by name ascending; a null userId is compared with = NULL and matches no row.
    final String _sql = "SELECT * FROM pexercise_local WHERE user_id = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (userId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, userId);
    }
    // The callable re-runs on Room's query executor whenever the tracker sees a write to
    // pexercise_local; false means no transaction wraps the read.
    return __db.getInvalidationTracker().createLiveData(new String[]{ "pexercise_local" }, false, new Callable<List<Solution>>() {
      @Override
      public List<Solution> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized to the row count; an empty result is an empty list, never null.
          final List<Solution> _result = new ArrayList<Solution>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused by every re-run, so it is released only when the callable is
      // finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Solution> findById(final Integer id) {
    // A null id matches nothing, since = NULL is never true in SQL.
    final String _sql = "SELECT * FROM pexercise_local WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{ "pexercise_local" }, false, new Callable<Solution>() {
      @Override
      public Solution call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Emits null when no row has the id.
          return _cursor.moveToFirst() ? readRow(_cursor) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /** One pexercise_local row of the cursor, in the constructor's order; id is set after it. */
  static Solution readRow(Cursor _cursor) {
    // Columns are looked up by name, so the column order of SELECT * does not matter.
    final Solution _item = new Solution(
        readInteger(_cursor, "user_id"),
        readText(_cursor, "name"),
        readText(_cursor, "statement"),
        readText(_cursor, "filename"),
        readInteger(_cursor, "fb_editable"),
        readInteger(_cursor, "blocked_voice"),
        readInteger(_cursor, "remote_id"),
        readInteger(_cursor, "group_id"));
    // id is not a constructor argument, so it is assigned separately.
    _item.id = readInteger(_cursor, "id");
    return _item;
  }

  static Integer readInteger(Cursor _cursor, String column) {
    // Throws IllegalArgumentException when the cursor lacks the column.
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    // SQL NULL becomes null; otherwise getInt converts the value.
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  static String readText(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }
}
