/*
 * Reads every row of the exercise_remote table as ExerciseProposal objects, wrapped in LiveData.
 * The query takes no arguments and is prepared once. Room's invalidation tracker reruns it
 * whenever the table changes, and each run maps the cursor column by column into a new list.
 * Nothing here writes to the table.
 */
package app.exercise.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.model.ExerciseProposal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ExerciseRemoteDaoImpl implements ExerciseRemoteDao {
  /**
   * Database whose tracker and connection serve the query below.
   */
  public final RoomDatabase __db;

  public ExerciseRemoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public LiveData<List<ExerciseProposal>> findAll() {
    // There is no WHERE or ORDER BY, so all rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM exercise_remote";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only exercise_remote is watched, so changes to other tables do not refresh this list; the
    // callable runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{ "exercise_remote" }, false, new Callable<List<ExerciseProposal>>() {
      @Override
      public List<ExerciseProposal> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The indexes come from column names, so they hold for whatever order SELECT * yields; a
          // missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReviewViewed = CursorUtil.getColumnIndexOrThrow(_cursor, "review_viewed");
          final int _cursorIndexOfEditor = CursorUtil.getColumnIndexOrThrow(_cursor, "sharpmony_editor");
          final int _cursorIndexOfStatement = CursorUtil.getColumnIndexOrThrow(_cursor, "statement");
          final int _cursorIndexOfFbEditable = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_editable");
          final int _cursorIndexOfBlockedVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked_voice");
          final int _cursorIndexOfProposedId = CursorUtil.getColumnIndexOrThrow(_cursor, "proposed_id");
          // An empty table yields an empty list.
          final List<ExerciseProposal> _result = new ArrayList<ExerciseProposal>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Integer _tmpReviewViewed;
            if (_cursor.isNull(_cursorIndexOfReviewViewed)) {
              _tmpReviewViewed = null;
            } else {
              _tmpReviewViewed = _cursor.getInt(_cursorIndexOfReviewViewed);
            }
            final Integer _tmpEditor;
            if (_cursor.isNull(_cursorIndexOfEditor)) {
              _tmpEditor = null;
            } else {
              _tmpEditor = _cursor.getInt(_cursorIndexOfEditor);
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
            // The constructor puts fbEditable before statement, which differs from the read order,
            // so new columns must follow the constructor's order.
            final ExerciseProposal _item = new ExerciseProposal(_tmpId,_tmpName,_tmpStatus,_tmpReviewViewed,_tmpEditor,_tmpFbEditable,_tmpStatement,_tmpBlockedVoice,_tmpProposedId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement is kept for later reruns.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The query is released only when this callback object is finalized.
        _statement.release();
      }
    });
  }
}
