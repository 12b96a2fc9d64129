package com.lorvera.sharpmony.data.local;

import android.content.Context;

import b.w.j_2;
import b.w.l;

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

/**
 * Concrete database that creates and checks the version-5 schema and builds each DAO lazily, one
 * instance per database object.
 */
public final class ExerciseDb_Impl extends ExerciseDb {
  public volatile ExerciseLocalDao exerciseLocalDaoInstance;

  public volatile ExerciseRemoteDao paletteFiguredBassDaoInstance;

  public volatile ExerciseRecordDao paletteFigureDaoInstance;

  public volatile PaletteBase exerciseRemoteDaoInstance;

  @Override
  public b.y.a.c_2 e(b.w.c_2 configuration) {
    // Version 5 must equal the target of the last migration in ExerciseDb, which is MIGRATION_4_5.
    final l openHelper = new l(configuration, new l.a_2(5) {
      @Override
      public void a(b.y.a.b_2 _db) {
        // This builds the version-5 schema directly, with no migrations run. It must therefore
        // give the same tables as version 1 followed by MIGRATION_1_2 through MIGRATION_4_5.
        _db.A("CREATE TABLE IF NOT EXISTS `exercise_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL DEFAULT 0, `remote_id` INTEGER, `name` TEXT NOT NULL, `filename` TEXT NOT NULL, `statement` TEXT, `fb_editable` INTEGER, `blocked_voice` INTEGER, `proposed_id` INTEGER)");
        _db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_exercise_local_user_id_name` ON `exercise_local` (`user_id`, `name`)");
        // Unlike the other tables, id has no AUTOINCREMENT here, so a row inserted with an
        // explicit id keeps that id.
        _db.A("CREATE TABLE IF NOT EXISTS `exercise_remote` (`id` INTEGER, `name` TEXT NOT NULL, `status` INTEGER NOT NULL, `review_viewed` INTEGER, `sharpmony_editor` INTEGER NOT NULL, `statement` TEXT, `fb_editable` INTEGER, `blocked_voice` INTEGER, `proposed_id` INTEGER, PRIMARY KEY(`id`))");
        _db.A("CREATE TABLE IF NOT EXISTS `pexercise_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_id` INTEGER NOT NULL, `remote_id` INTEGER, `group_id` INTEGER, `name` TEXT NOT NULL, `statement` TEXT NOT NULL, `fb_editable` INTEGER NOT NULL, `blocked_voice` INTEGER NOT NULL, `filename` TEXT NOT NULL)");
        _db.A("CREATE UNIQUE INDEX IF NOT EXISTS `index_pexercise_local_user_id_name` ON `pexercise_local` (`user_id`, `name`)");
        _db.A("CREATE TABLE IF NOT EXISTS `palette_figured_bass` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chord_id` INTEGER NOT NULL, `chord_name` TEXT NOT NULL, `chord_description` TEXT NOT NULL, `inversion_name` TEXT NOT NULL, `inversion_description` TEXT NOT NULL)");
        _db.A("CREATE TABLE IF NOT EXISTS `palette_figure` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `figuredbass_id` INTEGER NOT NULL, `figure` INTEGER NOT NULL, `prefix` TEXT, `number` INTEGER, `suffix` TEXT)");
        _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This is the same literal as the first hash passed when the helper is built below; change
        // both together.
        _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9404f171893caef41b6eb827dd4c3097')");
      }

      @Override
      public l.b_2 b(b.y.a.b_2 _db) {
        // Tables are checked in this order: exercise_local, exercise_remote, pexercise_local,
        // palette_figured_bass, palette_figure. The first table that differs stops the check and
        // returns false with the expected and found descriptions, and later tables are not looked
        // at.
        final HashMap<String, b.w.s.c_2.a_2> _columnsExerciseLocal = new HashMap<String, b.w.s.c_2.a_2>(9);
        _columnsExerciseLocal.put("id", new b.w.s.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        // The "0" matches DEFAULT 0 on user_id in the CREATE statement and in MIGRATION_1_2. Every
        // other column checked in this method passes null.
        _columnsExerciseLocal.put("user_id", new b.w.s.c_2.a_2("user_id", "INTEGER", true, 0, "0", 1));
        _columnsExerciseLocal.put("remote_id", new b.w.s.c_2.a_2("remote_id", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("name", new b.w.s.c_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsExerciseLocal.put("filename", new b.w.s.c_2.a_2("filename", "TEXT", true, 0, null, 1));
        _columnsExerciseLocal.put("statement", new b.w.s.c_2.a_2("statement", "TEXT", false, 0, null, 1));
        // These columns are nullable both here and in the migrations, because rows older than the
        // migration that added them hold null.
        _columnsExerciseLocal.put("fb_editable", new b.w.s.c_2.a_2("fb_editable", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("blocked_voice", new b.w.s.c_2.a_2("blocked_voice", "INTEGER", false, 0, null, 1));
        _columnsExerciseLocal.put("proposed_id", new b.w.s.c_2.a_2("proposed_id", "INTEGER", false, 0, null, 1));
        final HashSet<b.w.s.c_2.b_2> _foreignKeysExerciseLocal = new HashSet<b.w.s.c_2.b_2>(0);
        final HashSet<b.w.s.c_2.d_2> _indicesExerciseLocal = new HashSet<b.w.s.c_2.d_2>(1);
        _indicesExerciseLocal.add(new b.w.s.c_2.d_2("index_exercise_local_user_id_name", true, Arrays.asList("user_id", "name")));
        final b.w.s.c_2 _infoExerciseLocal = new b.w.s.c_2("exercise_local", _columnsExerciseLocal, _foreignKeysExerciseLocal, _indicesExerciseLocal);
        final b.w.s.c_2 _existingExerciseLocal = b.w.s.c_2.a(_db, "exercise_local");
        if (! _infoExerciseLocal.equals(_existingExerciseLocal)) {
          return new l.b_2(false, "exercise_local(com.lorvera.sharpmony.model.ExerciseLocal).\n"
                  + " Expected:\n" + _infoExerciseLocal + "\n"
                  + " Found:\n" + _existingExerciseLocal);
        }
        final HashMap<String, b.w.s.c_2.a_2> _columnsExerciseRemote = new HashMap<String, b.w.s.c_2.a_2>(9);
        _columnsExerciseRemote.put("id", new b.w.s.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsExerciseRemote.put("name", new b.w.s.c_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsExerciseRemote.put("status", new b.w.s.c_2.a_2("status", "INTEGER", true, 0, null, 1));
        // MIGRATION_4_5 adds this column with no default, so rows older than version 5 hold null.
        _columnsExerciseRemote.put("review_viewed", new b.w.s.c_2.a_2("review_viewed", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("sharpmony_editor", new b.w.s.c_2.a_2("sharpmony_editor", "INTEGER", true, 0, null, 1));
        _columnsExerciseRemote.put("statement", new b.w.s.c_2.a_2("statement", "TEXT", false, 0, null, 1));
        _columnsExerciseRemote.put("fb_editable", new b.w.s.c_2.a_2("fb_editable", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("blocked_voice", new b.w.s.c_2.a_2("blocked_voice", "INTEGER", false, 0, null, 1));
        _columnsExerciseRemote.put("proposed_id", new b.w.s.c_2.a_2("proposed_id", "INTEGER", false, 0, null, 1));
        final HashSet<b.w.s.c_2.b_2> _foreignKeysExerciseRemote = new HashSet<b.w.s.c_2.b_2>(0);
        final HashSet<b.w.s.c_2.d_2> _indicesExerciseRemote = new HashSet<b.w.s.c_2.d_2>(0);
        final b.w.s.c_2 _infoExerciseRemote = new b.w.s.c_2("exercise_remote", _columnsExerciseRemote, _foreignKeysExerciseRemote, _indicesExerciseRemote);
        final b.w.s.c_2 _existingExerciseRemote = b.w.s.c_2.a(_db, "exercise_remote");
        if (! _infoExerciseRemote.equals(_existingExerciseRemote)) {
          return new l.b_2(false, "exercise_remote(com.lorvera.sharpmony.model.ExerciseRemote).\n"
                  + " Expected:\n" + _infoExerciseRemote + "\n"
                  + " Found:\n" + _existingExerciseRemote);
        }
        final HashMap<String, b.w.s.c_2.a_2> _columnsPexerciseLocal = new HashMap<String, b.w.s.c_2.a_2>(9);
        _columnsPexerciseLocal.put("id", new b.w.s.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsPexerciseLocal.put("user_id", new b.w.s.c_2.a_2("user_id", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("remote_id", new b.w.s.c_2.a_2("remote_id", "INTEGER", false, 0, null, 1));
        _columnsPexerciseLocal.put("group_id", new b.w.s.c_2.a_2("group_id", "INTEGER", false, 0, null, 1));
        _columnsPexerciseLocal.put("name", new b.w.s.c_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsPexerciseLocal.put("statement", new b.w.s.c_2.a_2("statement", "TEXT", true, 0, null, 1));
        _columnsPexerciseLocal.put("fb_editable", new b.w.s.c_2.a_2("fb_editable", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("blocked_voice", new b.w.s.c_2.a_2("blocked_voice", "INTEGER", true, 0, null, 1));
        _columnsPexerciseLocal.put("filename", new b.w.s.c_2.a_2("filename", "TEXT", true, 0, null, 1));
        final HashSet<b.w.s.c_2.b_2> _foreignKeysPexerciseLocal = new HashSet<b.w.s.c_2.b_2>(0);
        final HashSet<b.w.s.c_2.d_2> _indicesPexerciseLocal = new HashSet<b.w.s.c_2.d_2>(1);
        _indicesPexerciseLocal.add(new b.w.s.c_2.d_2("index_pexercise_local_user_id_name", true, Arrays.asList("user_id", "name")));
        final b.w.s.c_2 _infoPexerciseLocal = new b.w.s.c_2("pexercise_local", _columnsPexerciseLocal, _foreignKeysPexerciseLocal, _indicesPexerciseLocal);
        final b.w.s.c_2 _existingPexerciseLocal = b.w.s.c_2.a(_db, "pexercise_local");
        if (! _infoPexerciseLocal.equals(_existingPexerciseLocal)) {
          return new l.b_2(false, "pexercise_local(com.lorvera.sharpmony.model.PExerciseLocal).\n"
                  + " Expected:\n" + _infoPexerciseLocal + "\n"
                  + " Found:\n" + _existingPexerciseLocal);
        }
        final HashMap<String, b.w.s.c_2.a_2> _columnsPaletteFiguredBass = new HashMap<String, b.w.s.c_2.a_2>(6);
        _columnsPaletteFiguredBass.put("id", new b.w.s.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsPaletteFiguredBass.put("chord_id", new b.w.s.c_2.a_2("chord_id", "INTEGER", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("chord_name", new b.w.s.c_2.a_2("chord_name", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("chord_description", new b.w.s.c_2.a_2("chord_description", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("inversion_name", new b.w.s.c_2.a_2("inversion_name", "TEXT", true, 0, null, 1));
        _columnsPaletteFiguredBass.put("inversion_description", new b.w.s.c_2.a_2("inversion_description", "TEXT", true, 0, null, 1));
        final HashSet<b.w.s.c_2.b_2> _foreignKeysPaletteFiguredBass = new HashSet<b.w.s.c_2.b_2>(0);
        final HashSet<b.w.s.c_2.d_2> _indicesPaletteFiguredBass = new HashSet<b.w.s.c_2.d_2>(0);
        final b.w.s.c_2 _infoPaletteFiguredBass = new b.w.s.c_2("palette_figured_bass", _columnsPaletteFiguredBass, _foreignKeysPaletteFiguredBass, _indicesPaletteFiguredBass);
        final b.w.s.c_2 _existingPaletteFiguredBass = b.w.s.c_2.a(_db, "palette_figured_bass");
        if (! _infoPaletteFiguredBass.equals(_existingPaletteFiguredBass)) {
          return new l.b_2(false, "palette_figured_bass(com.lorvera.sharpmony.model.PaletteFiguredBass).\n"
                  + " Expected:\n" + _infoPaletteFiguredBass + "\n"
                  + " Found:\n" + _existingPaletteFiguredBass);
        }
        final HashMap<String, b.w.s.c_2.a_2> _columnsPaletteFigure = new HashMap<String, b.w.s.c_2.a_2>(6);
        _columnsPaletteFigure.put("id", new b.w.s.c_2.a_2("id", "INTEGER", false, 1, null, 1));
        _columnsPaletteFigure.put("figuredbass_id", new b.w.s.c_2.a_2("figuredbass_id", "INTEGER", true, 0, null, 1));
        _columnsPaletteFigure.put("figure", new b.w.s.c_2.a_2("figure", "INTEGER", true, 0, null, 1));
        _columnsPaletteFigure.put("prefix", new b.w.s.c_2.a_2("prefix", "TEXT", false, 0, null, 1));
        _columnsPaletteFigure.put("number", new b.w.s.c_2.a_2("number", "INTEGER", false, 0, null, 1));
        _columnsPaletteFigure.put("suffix", new b.w.s.c_2.a_2("suffix", "TEXT", false, 0, null, 1));
        final HashSet<b.w.s.c_2.b_2> _foreignKeysPaletteFigure = new HashSet<b.w.s.c_2.b_2>(0);
        final HashSet<b.w.s.c_2.d_2> _indicesPaletteFigure = new HashSet<b.w.s.c_2.d_2>(0);
        final b.w.s.c_2 _infoPaletteFigure = new b.w.s.c_2("palette_figure", _columnsPaletteFigure, _foreignKeysPaletteFigure, _indicesPaletteFigure);
        final b.w.s.c_2 _existingPaletteFigure = b.w.s.c_2.a(_db, "palette_figure");
        if (! _infoPaletteFigure.equals(_existingPaletteFigure)) {
          return new l.b_2(false, "palette_figure(com.lorvera.sharpmony.model.PaletteFigure).\n"
                  + " Expected:\n" + _infoPaletteFigure + "\n"
                  + " Found:\n" + _existingPaletteFigure);
        }
        // This is reached only when all five tables match.
        return new l.b_2(true, null);
      }
    }, "9404f171893caef41b6eb827dd4c3097", "ecd5bfeefc5d6da88df9ebac2b094c2f");
    // A null context is rejected with IllegalArgumentException before the helper is wrapped.
    Context context  = configuration.b;
    String name  = configuration.c;
    if (context == null) throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    b.y.a.g.c_2 factory = (b.y.a.g.c_2)configuration.a;
    return new b.y.a.g.b_2(context, name, openHelper, false);
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    // All four DAO types map to empty lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ExerciseLocalDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ExerciseRemoteDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ExerciseRecordDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(PaletteBase.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public j_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These are the same five tables created in the create callback; a new table belongs in both
    // places.
    return new j_2(this, _shadowTablesMap, _viewTables, "exercise_local","exercise_remote","pexercise_local","palette_figured_bass","palette_figure");
  }

  @Override
  public ExerciseLocalDao getExerciseLocalDao() {
    // Lazy creation uses double-checked locking on this object. The volatile read skips the lock
    // once the field is set. The second check inside the lock stops two threads from each building
    // an ExerciseLocalDaoImpl.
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
  public ExerciseRemoteDao getPaletteFiguredBassDao() {
    // This follows the same pattern and builds an ExerciseRemoteDaoImpl.
    if (paletteFiguredBassDaoInstance != null) {
      return paletteFiguredBassDaoInstance;
    } else {
      synchronized(this) {
        if(paletteFiguredBassDaoInstance == null) {
          paletteFiguredBassDaoInstance = new ExerciseRemoteDaoImpl(this);
        }
        return paletteFiguredBassDaoInstance;
      }
    }
  }

  @Override
  public ExerciseRecordDao getPaletteFigureDao() {
    // This follows the same pattern and builds a PexerciseLocalDao.
    if (paletteFigureDaoInstance != null) {
      return paletteFigureDaoInstance;
    } else {
      synchronized(this) {
        if(paletteFigureDaoInstance == null) {
          paletteFigureDaoInstance = new PexerciseLocalDao(this);
        }
        return paletteFigureDaoInstance;
      }
    }
  }

  @Override
  public PaletteBase getExerciseRemoteDao() {
    // This follows the same pattern and builds a FiguredBassDao.
    if (exerciseRemoteDaoInstance != null) {
      return exerciseRemoteDaoInstance;
    } else {
      synchronized(this) {
        if(exerciseRemoteDaoInstance == null) {
          exerciseRemoteDaoInstance = new FiguredBassDao(this);
        }
        return exerciseRemoteDaoInstance;
      }
    }
  }
}
