/*
 * Opens one shared Room database file, "exercises_db", for the whole process, and defines each
 * schema upgrade from version 1 to version 5. getInstance builds the database lazily under a lock
 * on the class and registers all four migrations, so Room can chain them: a file at version 2
 * opened by this build runs 2→3, then 3→4, then 4→5, in that order. The concrete subclass supplies
 * the DAO getters and the table definitions that the migrated schema must match.
 */
package com.lorvera.sharpmony.data.local;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.exercise.db.ExerciseLocalDao;
import app.exercise.db.ExerciseRecordDao;
import app.exercise.db.ExerciseRemoteDao;
import app.exercise.db.PaletteBase;

/**
 * Abstract database whose schema is at version 5. Each getter is named for the tables its DAO
 * reads: getPaletteDao, for example, returns the PaletteBase of the palette tables.
 */
public abstract class ExerciseDb extends RoomDatabase {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * database and not a partly published one; it stays null until the first getInstance call.
     */
    public static volatile ExerciseDb instance;

    public abstract ExerciseLocalDao getExerciseLocalDao();
    public abstract ExerciseRemoteDao getExerciseRemoteDao();
    public abstract ExerciseRecordDao getPexerciseLocalDao();
    public abstract PaletteBase getPaletteDao();

    /**
     * Every call after the first returns the same object. The second null check inside the lock
     * stops two threads that both saw null from building two databases on the same file.
     */
    public static ExerciseDb getInstance(Context context) {
        if (instance == null) {
            synchronized (ExerciseDb.class) {
                if (instance == null) {
                    // The application context is used so that this long-lived singleton does not
                    // keep a shorter-lived context, such as an Activity, reachable.
                    RoomDatabase.Builder<ExerciseDb> builder = new RoomDatabase.Builder<>(context.getApplicationContext(), ExerciseDb.class, "exercises_db");
                    builder.addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5);
                    // When no chain of the registered migrations leads from the file's version to
                    // 5, Room drops and recreates every table and loses the stored rows instead of
                    // failing to open.
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the pexercise_local table and gives both exercise tables per-user fields. SQLite only
     * accepts a NOT NULL column in ADD COLUMN when it has a non-null default, so user_id gets
     * DEFAULT 0, and every existing local exercise ends up owned by user 0.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // PExercise
            database.execSQL("CREATE TABLE IF NOT EXISTS `pexercise_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `remote_id` INTEGER, `user_id` INTEGER NOT NULL, `group_id` INTEGER, `name` TEXT NOT NULL, `statement` TEXT NOT NULL, `blocked_voice` INTEGER NOT NULL, `filename` TEXT NOT NULL)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pexercise_local_id_user_name` ON `pexercise_local` (`user_id`, `name`)");
            // ExerciseLocal
            database.execSQL("ALTER TABLE `exercise_local` ADD COLUMN `user_id` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE `exercise_local` ADD COLUMN `statement` TEXT");
            database.execSQL("ALTER TABLE `exercise_local` ADD COLUMN `blocked_voice` INTEGER");
            database.execSQL("ALTER TABLE `exercise_local` ADD COLUMN `proposed_id` INTEGER");
            // The name-only unique index is dropped before the (user_id, name) index is created.
            // If it stayed, a second user saving an exercise with a name already in use would
            // still break the old uniqueness rule.
            database.execSQL("DROP INDEX IF EXISTS `index_exercise_local_name`");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_exercise_local_user_id_name` ON `exercise_local` (`user_id`, `name`)");
            // ExerciseRemote
            database.execSQL("ALTER TABLE `exercise_remote` ADD COLUMN `statement` TEXT");
            database.execSQL("ALTER TABLE `exercise_remote` ADD COLUMN `blocked_voice` INTEGER");
            database.execSQL("ALTER TABLE `exercise_remote` ADD COLUMN `proposed_id` INTEGER");
        }
    };

    /**
     * Only creates the two empty palette tables; no existing rows are touched.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `palette_figured_bass` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chord_id` INTEGER NOT NULL, `chord_name` TEXT NOT NULL, `chord_description` TEXT NOT NULL, `inversion_name` TEXT NOT NULL, `inversion_description` TEXT NOT NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `palette_figure` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `figuredbass_id` INTEGER NOT NULL, `figure` INTEGER NOT NULL, `prefix` TEXT, `number` INTEGER, `suffix` TEXT)");
            }
    };

    /**
     * The new column is nullable in both exercise tables, but NOT NULL in pexercise_local, so that
     * table needs DEFAULT 0 to fill its existing rows.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // exercise_local
            database.execSQL("ALTER TABLE `exercise_local` ADD COLUMN `fb_editable` INTEGER");
            // exercise_remote
            database.execSQL("ALTER TABLE `exercise_remote` ADD COLUMN `fb_editable` INTEGER");
            // pexercise_local
            database.execSQL("ALTER TABLE `pexercise_local` ADD COLUMN `fb_editable` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Existing remote rows get NULL in review_viewed, because the column is nullable and has no
     * default.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // exercise_remote
            database.execSQL("ALTER TABLE `exercise_remote` ADD COLUMN `review_viewed` INTEGER");
        }
    };

}
