/*
 * Stores and reads exercise drafts in the exercise_local table through Room, and every method uses
 * one shared RoomDatabase. Writes go through adapters and a shared statement that the constructor
 * builds once. Each write runs in its own begin/commit/end transaction, so a failure in the
 * adapter leaves the table unchanged. Reads bind their arguments into a pooled RoomSQLiteQuery,
 * copy each cursor row column by column into an ExerciseDraft, and then give the query back.
 * findAllByUser differs: it returns LiveData that reruns its query whenever the table changes, so
 * its query is kept until the callback object is finalized.
 */
package app.exercise.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ExerciseDraft;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ExerciseLocalDaoImpl implements ExerciseLocalDao {
  /**
   * Database that owns the connection and the transactions; every adapter and query below runs
   * against it.
   */
  public final RoomDatabase __db;

  /**
   * Binds all nine columns of a draft in table order; with INSERT OR REPLACE, a row that clashes
   * on a key is replaced instead of failing the insert.
   */
  public final EntityInsertionAdapter<ExerciseDraft> __insertionAdapterOfExerciseLocal;

  /**
   * Deletes by id only; the other fields of the draft passed in are ignored.
   */
  public final EntityDeletionOrUpdateAdapter<ExerciseDraft> __deletionAdapterOfExerciseLocal;

  /**
   * Rewrites every column of the row whose id matches, id included; OR ABORT makes a constraint
   * clash fail the statement.
   */
  public final EntityDeletionOrUpdateAdapter<ExerciseDraft> __updateAdapterOfExerciseLocal;

  /**
   * Reused statement that moves rows stored with user_id 0 to a given user.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateUserIdStatement;

  public ExerciseLocalDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExerciseLocal = new EntityInsertionAdapter<ExerciseDraft>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order must match the bind indexes below: id is 1 and proposed_id is 9.
        return "INSERT OR REPLACE INTO `exercise_local` (`id`,`user_id`,`remote_id`,`name`,`filename`,`statement`,`fb_editable`,`blocked_voice`,`proposed_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseDraft value) {
        // Each boxed field is bound as SQL NULL when unset, because bindLong and bindString cannot
        // take a Java null.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.userId);
        }
        if (value.remoteId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.remoteId);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.fileName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileName);
        }
        if (value.statement == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.statement);
        }
        if (value.fbEditable == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.fbEditable);
        }
        if (value.blockedVoice == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.blockedVoice);
        }
        if (value.proposedId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.proposedId);
        }
      }
    };
    this.__deletionAdapterOfExerciseLocal = new EntityDeletionOrUpdateAdapter<ExerciseDraft>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `exercise_local` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseDraft value) {
        // With a null id the WHERE becomes id = NULL, which is never true in SQL, so nothing is
        // deleted.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapterOfExerciseLocal = new EntityDeletionOrUpdateAdapter<ExerciseDraft>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `exercise_local` SET `id` = ?,`user_id` = ?,`remote_id` = ?,`name` = ?,`filename` = ?,`statement` = ?,`fb_editable` = ?,`blocked_voice` = ?,`proposed_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExerciseDraft value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.userId);
        }
        if (value.remoteId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.remoteId);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.fileName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileName);
        }
        if (value.statement == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.statement);
        }
        if (value.fbEditable == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.fbEditable);
        }
        if (value.blockedVoice == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.blockedVoice);
        }
        if (value.proposedId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.proposedId);
        }
        // Position 10 is the WHERE id, and it equals position 1, so the row keeps its id; a null
        // id matches no row.
        if (value.id == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.id);
        }
      }
    };
    this.__preparedStmtOfUpdateUserIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with user_id exactly 0 are touched, and rows with NULL or another user stay as
        // they are. Example: rows with user_id 0, 0 and 5, given 7, become 7, 7 and 5.
        final String _query = "UPDATE exercise_local SET user_id = ? WHERE user_id = 0";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ExerciseDraft exercise_local) {
    // Fails fast if a suspending transaction is open, because this call blocks the thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, the commit is skipped, and endTransaction() still runs; update and delete
      // follow the same order.
      __insertionAdapterOfExerciseLocal.insert(exercise_local);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ExerciseDraft exercise_local) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one draft and returns the changed-row count, which is
      // dropped here, so a draft whose id is not in the table passes silently.
      __updateAdapterOfExerciseLocal.handle(exercise_local);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ExerciseDraft exercise_local) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As in update, an id that is not in the table deletes nothing and raises no error.
      __deletionAdapterOfExerciseLocal.handle(exercise_local);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ExerciseDraft findByUserAndName(final Integer userId, final String exName) {
    // There is no ORDER BY, so if several rows share the user and the name, which one comes back
    // is not fixed.
    final String _sql = "SELECT * FROM exercise_local WHERE user_id = ? AND name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId binds NULL, and user_id = NULL matches no row, so the method then returns
    // null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    _argIndex = 2;
    if (exName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, exName);
    }
    __db.assertNotSuspendingTransaction();
    // Runs as a plain query without a cancellation signal; the cursor must be closed in the
    // finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the copy does not depend on the SELECT *
      // column order; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfStatement = CursorUtil.getColumnIndexOrThrow(_cursor, "statement");
      final int _cursorIndexOfFbEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_editable");
      final int _cursorIndexOfBlockedVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked_voice");
      final int _cursorIndexOfProposedId = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed_id");
      final ExerciseDraft _result;
      // Only the first row is read, and an empty result returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        final Integer _tmpRemoteId;
        if (_cursor.isNull(_cursorIndexOfRemoteId)) {
          _tmpRemoteId = null;
        } else {
          _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        final String _tmpStatement;
        if (_cursor.isNull(_cursorIndexOfStatement)) {
          _tmpStatement = null;
        } else {
          _tmpStatement = _cursor.getString(_cursorIndexOfStatement);
        }
        final Integer _tmpFbEditable;
        if (_cursor.isNull(_cursorIndexOfFbEditable)) {
          _tmpFbEditable = null;
        } else {
          _tmpFbEditable = _cursor.getInt(_cursorIndexOfFbEditable);
        }
        final Integer _tmpBlockedVoice;
        if (_cursor.isNull(_cursorIndexOfBlockedVoice)) {
          _tmpBlockedVoice = null;
        } else {
          _tmpBlockedVoice = _cursor.getInt(_cursorIndexOfBlockedVoice);
        }
        final Integer _tmpProposedId;
        if (_cursor.isNull(_cursorIndexOfProposedId)) {
          _tmpProposedId = null;
        } else {
          _tmpProposedId = _cursor.getInt(_cursorIndexOfProposedId);
        }
        // The constructor takes remoteId last, not in column order, and has no id parameter, so id
        // is set on the field afterwards.
        _result = new ExerciseDraft(_tmpUserId,_tmpName,_tmpFilename,_tmpStatement,_tmpFbEditable,_tmpBlockedVoice,_tmpProposedId,_tmpRemoteId);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.id = _tmpId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement goes back to Room's pool even if a column read
      // throws; the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ExerciseDraft>> findAllByUser(final Integer userId) {
    // Rows come back sorted by name, and rows with the same name have no set order.
    final String _sql = "SELECT * FROM exercise_local WHERE user_id = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    // The tracker watches exercise_local and reruns call() on each change, so observers get a
    // fresh list after every insert, update, delete or user-id move on this table; the false flag
    // means call() runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{ "exercise_local" }, false, new Callable<List<ExerciseDraft>>() {
      @Override
      public List<ExerciseDraft> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfStatement = CursorUtil.getColumnIndexOrThrow(_cursor, "statement");
          final int _cursorIndexOfFbEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_editable");
          final int _cursorIndexOfBlockedVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked_voice");
          final int _cursorIndexOfProposedId = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed_id");
          // The list is sized from getCount(), so zero matching rows give an empty list, never
          // null.
          final List<ExerciseDraft> _result = new ArrayList<ExerciseDraft>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final Integer _tmpRemoteId;
            if (_cursor.isNull(_cursorIndexOfRemoteId)) {
              _tmpRemoteId = null;
            } else {
              _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpFilename;
            if (_cursor.isNull(_cursorIndexOfFilename)) {
              _tmpFilename = null;
            } else {
              _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
            }
            final String _tmpStatement;
            if (_cursor.isNull(_cursorIndexOfStatement)) {
              _tmpStatement = null;
            } else {
              _tmpStatement = _cursor.getString(_cursorIndexOfStatement);
            }
            final Integer _tmpFbEditable;
            if (_cursor.isNull(_cursorIndexOfFbEditable)) {
              _tmpFbEditable = null;
            } else {
              _tmpFbEditable = _cursor.getInt(_cursorIndexOfFbEditable);
            }
            final Integer _tmpBlockedVoice;
            if (_cursor.isNull(_cursorIndexOfBlockedVoice)) {
              _tmpBlockedVoice = null;
            } else {
              _tmpBlockedVoice = _cursor.getInt(_cursorIndexOfBlockedVoice);
            }
            final Integer _tmpProposedId;
            if (_cursor.isNull(_cursorIndexOfProposedId)) {
              _tmpProposedId = null;
            } else {
              _tmpProposedId = _cursor.getInt(_cursorIndexOfProposedId);
            }
            // Built as in findByUserAndName: remoteId goes last and id is set afterwards.
            final ExerciseDraft _item = new ExerciseDraft(_tmpUserId,_tmpName,_tmpFilename,_tmpStatement,_tmpFbEditable,_tmpBlockedVoice,_tmpProposedId,_tmpRemoteId);
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item.id = _tmpId;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound because each table change
          // runs call() again.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The statement goes back to the pool only when this callback object is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<Integer> findProposedIds(final Integer userId) {
    // NOT NULL in the WHERE drops drafts that have no proposed id, the order is unspecified and
    // repeated ids are kept. Example: rows with proposed_id 4, NULL and 4 give [4, 4].
    final String _sql = "SELECT proposed_id FROM exercise_local WHERE user_id = ? AND proposed_id NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Column 0 is the only selected column, proposed_id.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateUserIdStatement(final Integer userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed from the shared one, bound before the transaction starts and
    // handed back in finally after the transaction ends, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserIdStatement.acquire();
    int _argIndex = 1;
    // A null userId sets user_id to NULL on the moved rows.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The returned row count is ignored, so zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserIdStatement.release(_stmt);
    }
  }
}
