/*
 * Concrete Room database behind ExerciseDb: it tells Room's open helper how to create, drop and
 * check the five tables at schema version 5, empties them on request and hands out one DAO per
 * kind. When the file is opened, the helper calls createAllTables for a new file. On an upgrade it
 * runs the migrations and then onValidateSchema, or it calls dropAllTables under the destructive
 * fallback. It calls onOpen on every open. Each DAO getter builds its object once, passes this
 * database to it and caches it in a volatile field shared by all threads.
 */
package com.lorvera.sharpmony.data.local;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.exercise.db.ExerciseLocalDao;
import app.exercise.db.ExerciseLocalDaoImpl;
import app.exercise.db.ExerciseRecordDao;
import app.exercise.db.ExerciseRemoteDao;
import app.exercise.db.ExerciseRemoteDaoImpl;
import app.exercise.db.FiguredBassDao;
import app.exercise.db.PaletteBase;
import app.exercise.db.PexerciseLocalDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ExerciseDb_Impl extends ExerciseDb {
  /**
   * Each cache field is null until its getter first runs. Volatile lets the getter's unlocked
   * first check see a DAO that another thread finished building.
   */
  public volatile ExerciseLocalDao exerciseLocalDaoInstance;

  public volatile ExerciseRemoteDao exerciseRemoteDaoInstance;

  public volatile ExerciseRecordDao pexerciseLocalDaoInstance;

  public volatile PaletteBase paletteDaoInstance;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 given to the delegate is the version the helper compares with the file's stored
    // version to decide between create, upgrade or plain open. It must equal the last target of
    // the migrations in ExerciseDb. The two strings after the delegate are the identity hashes the
    // helper accepts when it checks room_master_table on open.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `exercise_local`");
        _db.execSQL("DROP TABLE IF EXISTS `exercise_remote`");
        _db.execSQL("DROP TABLE IF EXISTS `pexercise_local`");
        _db.execSQL("DROP TABLE IF EXISTS `palette_figured_bass`");
        _db.execSQL("DROP TABLE IF EXISTS `palette_figure`");
        // The callback list is read into a local once; it is null when no callbacks were
        // registered, so the loop is skipped.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is recorded and the invalidation tracker is set up on it before any
        // callback runs. A callback that queries or observes tables therefore finds a ready
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column lists must agree with the expectations in onValidateSchema and with what
        // the ExerciseDb migrations produce. Changing one of the three without the others makes
        // opening a migrated file fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exercise_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL DEFAULT 0, `remote_id` INTEGER, `name` TEXT NOT NULL, `filename` TEXT NOT NULL, `statement` TEXT, `fb_editable` INTEGER, `blocked_voice` INTEGER, `proposed_id` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_exercise_local_user_id_name` ON `exercise_local` (`user_id`, `name`)");
        // Unlike the other tables, exercise_remote's id has no AUTOINCREMENT, so rows keep
        // whatever id the caller inserts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exercise_remote` (`id` INTEGER, `name` TEXT NOT NULL, `status` INTEGER NOT NULL, `review_viewed` INTEGER, `sharpmony_editor` INTEGER NOT NULL, `statement` TEXT, `fb_editable` INTEGER, `blocked_voice` INTEGER, `proposed_id` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pexercise_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `remote_id` INTEGER, `group_id` INTEGER, `name` TEXT NOT NULL, `statement` TEXT NOT NULL, `fb_editable` INTEGER NOT NULL, `blocked_voice` INTEGER NOT NULL, `filename` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pexercise_local_user_id_name` ON `pexercise_local` (`user_id`, `name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `palette_figured_bass` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chord_id` INTEGER NOT NULL, `chord_name` TEXT NOT NULL, `chord_description` TEXT NOT NULL, `inversion_name` TEXT NOT NULL, `inversion_description` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `palette_figure` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `figuredbass_id` INTEGER NOT NULL, `figure` INTEGER NOT NULL, `prefix` TEXT, `number` INTEGER, `suffix` TEXT)");
        // room_master_table holds one row, always under id 42, whose hash the helper reads on
        // every open to confirm the file matches this schema. INSERT OR REPLACE keeps it to that
        // single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9404f171893caef41b6eb827dd4c3097')");
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsExerciseLocal = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, declared type, whether NOT NULL, position in the primary key
        // (1 for the only key column, 0 for none) and the default as SQL text. Here id is the key
        // and is nullable, which matches INTEGER PRIMARY KEY AUTOINCREMENT with no NOT NULL.
        _columnsExerciseLocal.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // Expects DEFAULT 0, matching both createAllTables and the column MIGRATION_1_2 adds.
        _columnsExerciseLocal.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, "0", 1));
        _columnsExerciseLocal.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsExerciseLocal.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, 1));
        _columnsExerciseLocal.put("statement", new TableInfo.Column("statement", "TEXT", false, 0, null, 1));
        _columnsExerciseLocal.put("fb_editable", new TableInfo.Column("fb_editable", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("blocked_voice", new TableInfo.Column("blocked_voice", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("proposed_id", new TableInfo.Column("proposed_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExerciseLocal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExerciseLocal = new HashSet<TableInfo.Index>(1);
        // The index is part of the comparison too, so its name, uniqueness and column order
        // (user_id, then name) must match what exists in the file.
        _indicesExerciseLocal.add(new TableInfo.Index("index_exercise_local_user_id_name", true, Arrays.asList("user_id", "name")));
        final TableInfo _infoExerciseLocal = new TableInfo("exercise_local", _columnsExerciseLocal, _foreignKeysExerciseLocal, _indicesExerciseLocal);
        // Reads the live table definition from SQLite. If the table does not exist, the result has
        // no columns and the comparison fails.
        final TableInfo _existingExerciseLocal = TableInfo.read(_db, "exercise_local");
        if (! _infoExerciseLocal.equals(_existingExerciseLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "exercise_local(com.lorvera.sharpmony.model.ExerciseLocal).\n"
                  + " Expected:\n" + _infoExerciseLocal + "\n"
                  + " Found:\n" + _existingExerciseLocal);
        }
        // exercise_remote expects no indices at all; an extra index in the file would count as a
        // mismatch.
        final HashMap<String, TableInfo.Column> _columnsExerciseRemote = new HashMap<String, TableInfo.Column>(9);
        _columnsExerciseRemote.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsExerciseRemote.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsExerciseRemote.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsExerciseRemote.put("review_viewed", new TableInfo.Column("review_viewed", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("sharpmony_editor", new TableInfo.Column("sharpmony_editor", "INTEGER", true, 0, null, 1));
        _columnsExerciseRemote.put("statement", new TableInfo.Column("statement", "TEXT", false, 0, null, 1));
        _columnsExerciseRemote.put("fb_editable", new TableInfo.Column("fb_editable", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("blocked_voice", new TableInfo.Column("blocked_voice", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("proposed_id", new TableInfo.Column("proposed_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExerciseRemote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExerciseRemote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExerciseRemote = new TableInfo("exercise_remote", _columnsExerciseRemote, _foreignKeysExerciseRemote, _indicesExerciseRemote);
        final TableInfo _existingExerciseRemote = TableInfo.read(_db, "exercise_remote");
        if (! _infoExerciseRemote.equals(_existingExerciseRemote)) {
          return new RoomOpenHelper.ValidationResult(false, "exercise_remote(com.lorvera.sharpmony.model.ExerciseRemote).\n"
                  + " Expected:\n" + _infoExerciseRemote + "\n"
                  + " Found:\n" + _existingExerciseRemote);
        }
        // Every pexercise_local column except id, remote_id and group_id is expected to be NOT
        // NULL.
        final HashMap<String, TableInfo.Column> _columnsPexerciseLocal = new HashMap<String, TableInfo.Column>(9);
        _columnsPexerciseLocal.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsPexerciseLocal.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", false, 0, null, 1));
        _columnsPexerciseLocal.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, 1));
        _columnsPexerciseLocal.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsPexerciseLocal.put("statement", new TableInfo.Column("statement", "TEXT", true, 0, null, 1));
        _columnsPexerciseLocal.put("fb_editable", new TableInfo.Column("fb_editable", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("blocked_voice", new TableInfo.Column("blocked_voice", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPexerciseLocal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPexerciseLocal = new HashSet<TableInfo.Index>(1);
        // Expects the unique index under the name index_pexercise_local_user_id_name on (user_id,
        // name).
        _indicesPexerciseLocal.add(new TableInfo.Index("index_pexercise_local_user_id_name", true, Arrays.asList("user_id", "name")));
        final TableInfo _infoPexerciseLocal = new TableInfo("pexercise_local", _columnsPexerciseLocal, _foreignKeysPexerciseLocal, _indicesPexerciseLocal);
        final TableInfo _existingPexerciseLocal = TableInfo.read(_db, "pexercise_local");
        if (! _infoPexerciseLocal.equals(_existingPexerciseLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "pexercise_local(com.lorvera.sharpmony.model.PExerciseLocal).\n"
                  + " Expected:\n" + _infoPexerciseLocal + "\n"
                  + " Found:\n" + _existingPexerciseLocal);
        }
        // palette_figured_bass expects all five data columns to be NOT NULL, with no index and no
        // foreign key.
        final HashMap<String, TableInfo.Column> _columnsPaletteFiguredBass = new HashMap<String, TableInfo.Column>(6);
        _columnsPaletteFiguredBass.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsPaletteFiguredBass.put("chord_id", new TableInfo.Column("chord_id", "INTEGER", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("chord_name", new TableInfo.Column("chord_name", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("chord_description", new TableInfo.Column("chord_description", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("inversion_name", new TableInfo.Column("inversion_name", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("inversion_description", new TableInfo.Column("inversion_description", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaletteFiguredBass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaletteFiguredBass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaletteFiguredBass = new TableInfo("palette_figured_bass", _columnsPaletteFiguredBass, _foreignKeysPaletteFiguredBass, _indicesPaletteFiguredBass);
        final TableInfo _existingPaletteFiguredBass = TableInfo.read(_db, "palette_figured_bass");
        if (! _infoPaletteFiguredBass.equals(_existingPaletteFiguredBass)) {
          return new RoomOpenHelper.ValidationResult(false, "palette_figured_bass(com.lorvera.sharpmony.model.PaletteFiguredBass).\n"
                  + " Expected:\n" + _infoPaletteFiguredBass + "\n"
                  + " Found:\n" + _existingPaletteFiguredBass);
        }
        final HashMap<String, TableInfo.Column> _columnsPaletteFigure = new HashMap<String, TableInfo.Column>(6);
        _columnsPaletteFigure.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        // No foreign key is expected, so SQLite does not check that figuredbass_id points at an
        // existing palette_figured_bass row.
        _columnsPaletteFigure.put("figuredbass_id", new TableInfo.Column("figuredbass_id", "INTEGER", true, 0, null, 1));
        _columnsPaletteFigure.put("figure", new TableInfo.Column("figure", "INTEGER", true, 0, null, 1));
        _columnsPaletteFigure.put("prefix", new TableInfo.Column("prefix", "TEXT", false, 0, null, 1));
        _columnsPaletteFigure.put("number", new TableInfo.Column("number", "INTEGER", false, 0, null, 1));
        _columnsPaletteFigure.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaletteFigure = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaletteFigure = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaletteFigure = new TableInfo("palette_figure", _columnsPaletteFigure, _foreignKeysPaletteFigure, _indicesPaletteFigure);
        final TableInfo _existingPaletteFigure = TableInfo.read(_db, "palette_figure");
        if (! _infoPaletteFigure.equals(_existingPaletteFigure)) {
          return new RoomOpenHelper.ValidationResult(false, "palette_figure(com.lorvera.sharpmony.model.PaletteFigure).\n"
                  + " Expected:\n" + _infoPaletteFigure + "\n"
                  + " Found:\n" + _existingPaletteFigure);
        }
        // Reached only when all five tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9404f171893caef41b6eb827dd4c3097", "ecd5bfeefc5d6da88df9ebac2b094c2f");
    Context context  = configuration.context;
    String name  = configuration.name;
    // The context is checked before it reaches the factory; a null context stops opening here with
    // IllegalArgumentException.
    if (context == null) throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    SupportSQLiteOpenHelper.Factory factory = configuration.sqliteOpenHelperFactory;
    // The factory builds the real SQLite helper with openHelper as its callback. This is how
    // create, upgrade and open events reach the delegate above.
    return factory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build());
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction. If any of them throws, the transaction is never
      // marked successful, and endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `exercise_local`");
      _db.execSQL("DELETE FROM `exercise_remote`");
      _db.execSQL("DELETE FROM `pexercise_local`");
      _db.execSQL("DELETE FROM `palette_figured_bass`");
      _db.execSQL("DELETE FROM `palette_figure`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs whether or not the deletes succeeded, so the checkpoint and VACUUM
      // below also run after a rollback.
      super.endTransaction();
      // A full checkpoint moves write-ahead-log content into the main file before VACUUM compacts
      // it. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ExerciseLocalDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ExerciseRemoteDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ExerciseRecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PaletteBase.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views to map, so the tracker watches only the five named
    // tables. Observers of any of them are notified when it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "exercise_local","exercise_remote","pexercise_local","palette_figured_bass","palette_figure");
  }

  @Override
  public ExerciseLocalDao getExerciseLocalDao() {
    if (exerciseLocalDaoInstance != null) {
      return exerciseLocalDaoInstance;
    } else {
      synchronized(this) {
        if(exerciseLocalDaoInstance == null) {
          exerciseLocalDaoInstance = new ExerciseLocalDaoImpl(this);
        }
        return exerciseLocalDaoInstance;
      }
    }
  }

  @Override
  public ExerciseRemoteDao getExerciseRemoteDao() {
    if (exerciseRemoteDaoInstance != null) {
      return exerciseRemoteDaoInstance;
    } else {
      synchronized(this) {
        if(exerciseRemoteDaoInstance == null) {
          exerciseRemoteDaoInstance = new ExerciseRemoteDaoImpl(this);
        }
        return exerciseRemoteDaoInstance;
      }
    }
  }

  @Override
  public ExerciseRecordDao getPexerciseLocalDao() {
    if (pexerciseLocalDaoInstance != null) {
      return pexerciseLocalDaoInstance;
    } else {
      synchronized(this) {
        if(pexerciseLocalDaoInstance == null) {
          // The ExerciseRecordDao handed out is a PexerciseLocalDao built on this database.
          pexerciseLocalDaoInstance = new PexerciseLocalDao(this);
        }
        return pexerciseLocalDaoInstance;
      }
    }
  }

  @Override
  public PaletteBase getPaletteDao() {
    if (paletteDaoInstance != null) {
      return paletteDaoInstance;
    } else {
      synchronized(this) {
        if(paletteDaoInstance == null) {
          // The PaletteBase handed out is a FiguredBassDao built on this database.
          paletteDaoInstance = new FiguredBassDao(this);
        }
        return paletteDaoInstance;
      }
    }
  }
}
