/*
 * Reads and writes two Room tables, palette_figured_bass and palette_figure, where each figure row
 * points at a figured-bass row through figuredbass_id. The constructor builds two
 * insert-or-replace adapters and two delete-all statements once, and the insert and delete methods
 * run them on the shared _db, each inside its own transaction. getPalettes returns observable
 * lists that pair each figured-bass row with its figures: one cursor pass collects the bass ids,
 * __fetchRelationshipPaletteFigureAsAppModelPaletteFigure loads the matching figures in batched IN
 * queries, and a second pass builds the pairs. getFiguredBasses returns the bass rows alone.
 */
package app.exercise.db;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.model.PaletteFigure;
import app.model.PaletteFiguredBass;
import app.model.FiguredBassPair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class FiguredBassDao extends PaletteBase {

    /**
     * Every adapter, shared statement and query in this class runs against this one database, and
     * each method keeps its beginTransaction and endTransaction calls paired through a finally
     * block.
     */
    public final RoomDatabase _db;

    public FiguredBassDao(RoomDatabase db) {
        _db = db;
        // The columns are id, chord_id, chord_name, chord_description, inversion_name and
        // inversion_description. With OR REPLACE, a row that conflicts with an existing row on a
        // unique constraint deletes the old row and writes the new one instead of failing.
        this.figuredBassInsertionAdapter = new EntityInsertionAdapter<PaletteFiguredBass>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `palette_figured_bass` (`id`,`chord_id`,`chord_name`,`chord_description`,`inversion_name`,`inversion_description`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PaletteFiguredBass value) {
                // Placeholder numbers 1 to 6 follow the columns in createQuery(). Reordering the columns
                // there means renumbering every index here.
                if (value.id == null) {
                    // A null id is bound as SQL NULL rather than skipped, so all six placeholders
                    // are filled on every insert.
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.getChordId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getChordId());
                }
                if (value.getChordName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getChordName());
                }
                if (value.getChordDescription() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getChordDescription());
                }
                if (value.getInversionName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getInversionName());
                }
                if (value.getInversionDescription() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getInversionDescription());
                }
            }
        };
        // This adapter follows the same pattern for palette_figure. groupId is written to
        // figuredbass_id, the column that the relationship fetch later matches against
        // palette_figured_bass ids, so a figure appears in getPalettes only when its groupId
        // equals an existing bass id.
        this.figureInsertionAdapter = new EntityInsertionAdapter<PaletteFigure>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `palette_figure` (`id`,`figuredbass_id`,`figure`,`prefix`,`number`,`suffix`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PaletteFigure value) {
                // Placeholder numbers 1 to 6 follow the columns in createQuery(), in the same way as the
                // figured-bass adapter above.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.groupId);
                }
                if (value.getFigure() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getFigure());
                }
                if (value.getPrefix() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPrefix());
                }
                if (value.getNumber() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getNumber());
                }
                if (value.getSuffix() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSuffix());
                }
            }
        };
        // Neither delete statement has a WHERE clause, so each one empties its whole table. The
        // two tables are cleared independently: clearing only palette_figured_bass leaves figure
        // rows that no bass id matches, and getPalettes never returns those rows.
        this.deleteFiguredBassQuery = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM palette_figured_bass";
            }
        };
        this.deleteFiguresQuery = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM palette_figure";
            }
        };
    }

    @Override
    public void deleteFiguredBasses() {
        // assertNotSuspendingTransaction is Room's check that throws if this blocking call is made
        // from a suspending transaction context. acquire then hands out the cached compiled
        // statement, or a new one if the cached one is in use, and release must give it back.
        _db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteFiguredBassQuery.acquire();
        _db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this mark, endTransaction rolls the delete back.
            _db.setTransactionSuccessful();
        } finally {
            // The finally block makes endTransaction() and the statement hand-back run even when the delete
            // throws.
            _db.endTransaction();
            deleteFiguredBassQuery.release(_stmt);
        }
    }

    @Override
    public void deleteFigures() {
        // Empties palette_figure with the same acquire, transaction and release sequence as
        // deleteFiguredBasses, without touching the bass rows.
        _db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteFiguresQuery.acquire();
        _db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // The transaction is marked successful only after the delete returns, so a throw
            // leaves the table as it was.
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
            deleteFiguresQuery.release(_stmt);
        }
    }

    @Override
    public LiveData<List<FiguredBassPair>> getPalettes() {

        final String _sql = "SELECT * FROM palette_figured_bass";
        // The query takes no bind arguments. This one pooled query object is reused by every
        // re-run of call() below until finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Because both table names are observed, the LiveData re-queries when either the bass rows
        // or the figure rows change. The false argument means call() is not wrapped in a
        // transaction, so the bass query and the figure query run as separate reads.
        return _db.getInvalidationTracker().createLiveData(new String[]{"palette_figure", "palette_figured_bass"}
                , false, new Callable<List<FiguredBassPair>>() {
                    @Override
                    public List<FiguredBassPair> call() throws Exception {
                        final Cursor _cursor = DBUtil.query(_db, _statement, true, null);
                        try {
                            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                            final int _cursorIndexOfChordId = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_id");
                            final int _cursorIndexOfChordName = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_name");
                            final int _cursorIndexOfChordDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_description");
                            final int _cursorIndexOfInversionName = CursorUtil.getColumnIndexOrThrow(_cursor, "inversion_name");
                            final int _cursorIndexOfInversionDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inversion_description");
                            // Maps each bass id to the list that its figures will be appended to.
                            // 10 is only the starting capacity. Keys are read as long because
                            // LongSparseArray is keyed by long.
                            final LongSparseArray<ArrayList<PaletteFigure>> _collectionIDs =
                                    new LongSparseArray<ArrayList<PaletteFigure>>(10);
                            ArrayList<PaletteFigure> figureList;
                            // First pass: registers one empty list for each distinct non-null id.
                            // A duplicate id reuses the list already stored, so both rows later
                            // share the same figure list.
                            while (_cursor.moveToNext()) {
                                if (!_cursor.isNull(_cursorIndexOfId)) {
                                    final long _key = _cursor.getLong(_cursorIndexOfId);
                                    figureList = _collectionIDs.get(_key);
                                    if (figureList == null) {
                                        figureList = new ArrayList<PaletteFigure>();
                                        _collectionIDs.put(_key, figureList);
                                    }
                                }
                            }
                            // Rewinds to before the first row so that the second moveToNext loop
                            // starts again at row 0. Without the rewind, that loop would see no
                            // rows.
                            _cursor.moveToPosition(-1);
                            // Load all idss that are in a RelationInfo
                            __fetchRelationshipPaletteFigureAsAppModelPaletteFigure(_collectionIDs);
                            // After the fetch, each list in _collectionIDs holds its figures,
                            // filled in place. The result is sized to the row count because each
                            // cursor row yields exactly one pair.
                            final List<FiguredBassPair> _result = new ArrayList<FiguredBassPair>(_cursor.getCount());
                            while (_cursor.moveToNext()) {
                                final PaletteFiguredBass _item_1;
                                // A row whose six columns are all null becomes a null bass in its
                                // pair rather than an object full of nulls.
                                if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfChordId) && _cursor.isNull(_cursorIndexOfChordName) && _cursor.isNull(_cursorIndexOfChordDescription) && _cursor.isNull(_cursorIndexOfInversionName) && _cursor.isNull(_cursorIndexOfInversionDescription)) {
                                    _item_1 = null;
                                } else {
                                    final Integer _tmpChordId;
                                    if (_cursor.isNull(_cursorIndexOfChordId)) {
                                        _tmpChordId = null;
                                    } else {
                                        _tmpChordId = _cursor.getInt(_cursorIndexOfChordId);
                                    }
                                    final String _tmpChordName;
                                    if (_cursor.isNull(_cursorIndexOfChordName)) {
                                        _tmpChordName = null;
                                    } else {
                                        _tmpChordName = _cursor.getString(_cursorIndexOfChordName);
                                    }
                                    final String _tmpChordDescription;
                                    if (_cursor.isNull(_cursorIndexOfChordDescription)) {
                                        _tmpChordDescription = null;
                                    } else {
                                        _tmpChordDescription = _cursor.getString(_cursorIndexOfChordDescription);
                                    }
                                    final String _tmpInversionName;
                                    if (_cursor.isNull(_cursorIndexOfInversionName)) {
                                        _tmpInversionName = null;
                                    } else {
                                        _tmpInversionName = _cursor.getString(_cursorIndexOfInversionName);
                                    }
                                    final String _tmpInversionDescription;
                                    if (_cursor.isNull(_cursorIndexOfInversionDescription)) {
                                        _tmpInversionDescription = null;
                                    } else {
                                        _tmpInversionDescription = _cursor.getString(_cursorIndexOfInversionDescription);
                                    }
                                    // The constructor takes only the five data columns. id is
                                    // assigned afterward, so a null id column leaves id null.
                                    _item_1 = new PaletteFiguredBass(_tmpChordId, _tmpChordName, _tmpChordDescription, _tmpInversionName, _tmpInversionDescription);
                                    final Integer _tmpId;
                                    if (_cursor.isNull(_cursorIndexOfId)) {
                                        _tmpId = null;
                                    } else {
                                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                                    }
                                    _item_1.id = _tmpId;
                                }
                                // Looks up the list filled during the fetch. A row with a null id
                                // gets a fresh empty list, so every pair carries a non-null figure
                                // list. Example: a bass row with id 4 and two palette_figure rows
                                // with figuredbass_id 4 yields FiguredBassPair(bass 4, [both
                                // figures]).
                                final ArrayList<PaletteFigure> _tmpIDs_1;
                                if (!_cursor.isNull(_cursorIndexOfId)) {
                                    final long _key_1 = _cursor.getLong(_cursorIndexOfId);
                                    _tmpIDs_1 = _collectionIDs.get(_key_1);
                                } else {
                                    _tmpIDs_1 = null;
                                }
                                ArrayList<PaletteFigure> figures;
                                if (_tmpIDs_1 == null) {
                                    figures = new ArrayList<PaletteFigure>();
                                } else {
                                    figures = _tmpIDs_1;
                                }
                                _result.add(new FiguredBassPair(_item_1, figures));
                            }
                            return _result;
                        } finally {
                            // The cursor is closed even when a step throws, for example when
                            // getColumnIndexOrThrow cannot find a named column.
                            _cursor.close();
                        }
                    }

                    @Override
                    public void finalize() {
                        // Hands the pooled query back for reuse once this callable is finalized.
                        // Until then, the same _statement serves every refresh of the LiveData.
                        _statement.release();
                    }
                });
    }

    @Override
    public LiveData<List<PaletteFiguredBass>> getFiguredBasses() {

        final String _sql = "SELECT * FROM palette_figured_bass";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only palette_figured_bass is watched, so changes to figures do not re-run this query.
        // Unlike getPalettes, this method never maps an all-null row to null: every row becomes a
        // PaletteFiguredBass.
        return _db.getInvalidationTracker().createLiveData(new String[]{"palette_figured_bass"}, false, new Callable<List<PaletteFiguredBass>>() {
            @Override
            public List<PaletteFiguredBass> call() throws Exception {
                final Cursor _cursor = DBUtil.query(_db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfChordId = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_id");
                    final int _cursorIndexOfChordName = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_name");
                    final int _cursorIndexOfChordDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "chord_description");
                    final int _cursorIndexOfInversionName = CursorUtil.getColumnIndexOrThrow(_cursor, "inversion_name");
                    final int _cursorIndexOfInversionDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "inversion_description");
                    final List<PaletteFiguredBass> _result = new ArrayList<PaletteFiguredBass>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PaletteFiguredBass _item;
                        final Integer _tmpChordId;
                        if (_cursor.isNull(_cursorIndexOfChordId)) {
                            _tmpChordId = null;
                        } else {
                            _tmpChordId = _cursor.getInt(_cursorIndexOfChordId);
                        }
                        final String _tmpChordName;
                        if (_cursor.isNull(_cursorIndexOfChordName)) {
                            _tmpChordName = null;
                        } else {
                            _tmpChordName = _cursor.getString(_cursorIndexOfChordName);
                        }
                        final String _tmpChordDescription;
                        if (_cursor.isNull(_cursorIndexOfChordDescription)) {
                            _tmpChordDescription = null;
                        } else {
                            _tmpChordDescription = _cursor.getString(_cursorIndexOfChordDescription);
                        }
                        final String _tmpInversionName;
                        if (_cursor.isNull(_cursorIndexOfInversionName)) {
                            _tmpInversionName = null;
                        } else {
                            _tmpInversionName = _cursor.getString(_cursorIndexOfInversionName);
                        }
                        final String _tmpInversionDescription;
                        if (_cursor.isNull(_cursorIndexOfInversionDescription)) {
                            _tmpInversionDescription = null;
                        } else {
                            _tmpInversionDescription = _cursor.getString(_cursorIndexOfInversionDescription);
                        }
                        _item = new PaletteFiguredBass(_tmpChordId, _tmpChordName, _tmpChordDescription, _tmpInversionName, _tmpInversionDescription);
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
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * super.populate runs inside one transaction. The finally block makes endTransaction() run even if
     * populate throws.
     */
    @Override
    public void populate(List<PaletteFiguredBass> bassList) {
        // If super.populate throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back the writes it made on _db. If it calls the insert methods here, their own begin and
        // end pairs nest inside this transaction and commit only with it.
        _db.beginTransaction();
        try {
            super.populate(bassList);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    @Override
    public void insertFigures(List<PaletteFigure> figures) {
        // The whole list is inserted in one transaction, so a failing row also rolls back the rows
        // inserted before it. Each row uses OR REPLACE on a conflict.
        _db.assertNotSuspendingTransaction();
        _db.beginTransaction();
        try {
            figureInsertionAdapter.insert(figures);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
    }

    /**
     * Fills each list in _map, in place, with the palette_figure rows whose figuredbass_id equals
     * that list's key. It returns nothing, and callers read the results from the lists they passed
     * in.
     */
    public final void __fetchRelationshipPaletteFigureAsAppModelPaletteFigure(LongSparseArray<ArrayList<PaletteFigure>> _map) {
            // An empty map has no keys to look up, so no query is run.
            if (_map.size() == 0) {
                return;
            }
            // Split large key sets into chunks of at most 999 bind parameters
            if (_map.size() > 999) {
                // Each chunk map holds the same list objects as _map, so figures added by a
                // recursive call land in the caller's lists. Example: 2500 keys lead to recursive
                // calls with 999, 999 and then 502 keys, the last one made by the _limit > 0 check
                // after the loop.
                LongSparseArray<ArrayList<PaletteFigure>> _tmpInnerMap = new LongSparseArray<ArrayList<PaletteFigure>>(999);
                int _tmpIndex = 0;
                final int _mapIndexSize = _map.size();
                int _limit = 0;
                while (_tmpIndex < _mapIndexSize) {
                    _tmpInnerMap.put(_map.keyAt(_tmpIndex), _map.valueAt(_tmpIndex));
                    _tmpIndex++;
                    _limit++;
                    // _limit counts the keys in the current chunk. Resetting it and starting a
                    // fresh map keeps each recursive call at 999 keys or fewer, which also ends
                    // the recursion, since 999 is not above 999.
                    if (_limit == 999) {
                        __fetchRelationshipPaletteFigureAsAppModelPaletteFigure(_tmpInnerMap);
                        _tmpInnerMap = new LongSparseArray<ArrayList<PaletteFigure>>(999);
                        _limit = 0;
                    }
                }
                if (_limit > 0) {
                    __fetchRelationshipPaletteFigureAsAppModelPaletteFigure(_tmpInnerMap);
                }
                // Returns here because every key has already been handled by a chunked call.
                // Falling through would query all the keys at once.
                return;
            }
            // Builds one ? per key, separated by commas: 3 keys give IN (?,?,?), and _argCount is
            // 3.
            final StringBuilder _stringBuilder = new StringBuilder();
            _stringBuilder.append("SELECT `id`,`figuredbass_id`,`figure`,`prefix`,`number`,`suffix` FROM `palette_figure` WHERE `figuredbass_id` IN (");
            final int _inputSize = _map.size();
            for (int i = 0; i < _inputSize; i++) {
                _stringBuilder.append("?");
                if (i < _inputSize - 1) {
                    _stringBuilder.append(",");
                }
            }
            _stringBuilder.append(")");
            final String _sql = _stringBuilder.toString();
            final int _argCount = 0 + _inputSize;
            final RoomSQLiteQuery _stmt
                    = RoomSQLiteQuery.acquire(_sql, _argCount);
            // Binding starts at 1 because SQL placeholders are 1-based. Keys are bound in the
            // map's key order, matching the placeholders one to one.
            int _argIndex = 1;
            for (int i = 0; i < _map.size(); i++) {
                _stmt.bindLong(_argIndex, _map.keyAt(i));
                _argIndex++;
            }
            final Cursor _cursor = DBUtil.query(_db, _stmt,false, null);
            try {
                // If figuredbass_id is missing from the result, there is nothing to join on, so
                // the method returns with every list left as it was. The finally block still
                // closes the cursor.
                final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "figuredbass_id");
                if (_itemKeyIndex == -1) {
                    return;
                }
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfFiguredBassId = CursorUtil.getColumnIndexOrThrow(_cursor, "figuredbass_id");
                final int _cursorIndexOfFigure = CursorUtil.getColumnIndexOrThrow(_cursor, "figure");
                final int _cursorIndexOfPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "prefix");
                final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
                // Rows are appended in the order the cursor returns them, and several figures with
                // the same figuredbass_id all go to one list.
                while(_cursor.moveToNext()) {
                    if (!_cursor.isNull(_itemKeyIndex)) {
                        final long _tmpKey;
                        _tmpKey = _cursor.getLong(_itemKeyIndex);
                        // Rows whose key is not in the map are skipped.
                        final ArrayList<PaletteFigure> _tmpRelation = _map.get(_tmpKey);
                        if (_tmpRelation != null) {
                            final PaletteFigure _item;
                            final Integer _tmpFiguredBassId;
                            if (_cursor.isNull(_cursorIndexOfFiguredBassId)) {
                                _tmpFiguredBassId = null;
                            } else {
                                _tmpFiguredBassId = _cursor.getInt(_cursorIndexOfFiguredBassId);
                            }
                            final Integer _tmpFigure;
                            if (_cursor.isNull(_cursorIndexOfFigure)) {
                                _tmpFigure = null;
                            } else {
                                _tmpFigure = _cursor.getInt(_cursorIndexOfFigure);
                            }
                            final String _tmpPrefix;
                            if (_cursor.isNull(_cursorIndexOfPrefix)) {
                                _tmpPrefix = null;
                            } else {
                                _tmpPrefix = _cursor.getString(_cursorIndexOfPrefix);
                            }
                            final Integer _tmpNumber;
                            if (_cursor.isNull(_cursorIndexOfNumber)) {
                                _tmpNumber = null;
                            } else {
                                _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                            }
                            final String _tmpSuffix;
                            if (_cursor.isNull(_cursorIndexOfSuffix)) {
                                _tmpSuffix = null;
                            } else {
                                _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
                            }
                            // The constructor takes figuredbass_id and four data columns. id is
                            // set separately, as with the bass rows.
                            _item = new PaletteFigure(_tmpFiguredBassId, _tmpFigure, _tmpPrefix, _tmpNumber, _tmpSuffix);
                            final Integer _tmpId;
                            if (_cursor.isNull(_cursorIndexOfId)) {
                                _tmpId = null;
                            } else {
                                _tmpId = _cursor.getInt(_cursorIndexOfId);
                            }
                            _item.id = _tmpId;
                            _tmpRelation.add(_item);
                        }
                    }
                }
            } finally {
                _cursor.close();
            }
        }

        @Override
        public void insertFiguredBass(PaletteFiguredBass figuredBass) {
            // Inserts a single row through the OR REPLACE figured-bass adapter. A throw skips
            // setTransactionSuccessful, so nothing is written.
            _db.assertNotSuspendingTransaction();
            _db.beginTransaction();
            try {
                figuredBassInsertionAdapter.insert(figuredBass);
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        }

        /**
         * These are built once in the constructor and reused by every call. The adapters compile
         * their insert SQL from createQuery, and the shared statements hand out one cached
         * compiled statement at a time through acquire and release.
         */
        public final EntityInsertionAdapter<PaletteFiguredBass> figuredBassInsertionAdapter;

        public final SharedSQLiteStatement deleteFiguredBassQuery;

        public final SharedSQLiteStatement deleteFiguresQuery;

        public final EntityInsertionAdapter<PaletteFigure> figureInsertionAdapter;
    }
