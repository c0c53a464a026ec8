/*
 * Provides one process-wide Room database holding location, event and delay tables, plus the DAOs
 * that read and write them. getInstance builds it on first call and returns the cached object
 * afterwards. The builder allows queries on the main thread and, when the schema version changes
 * with no migration, drops and recreates the tables, losing stored rows. A creation callback runs
 * a background task built from the instance's three DAOs.
 */
package com.ixnevio.barsun_driver.DB;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {LocationEntity.class, EventEntity.class, DelayEntity.class}, version = 7)
public abstract class    BarsunDB extends RoomDatabase {
    private static BarsunDB Instance;

    public abstract LocationDao locationDao();

    public abstract EventDao eventDao();

    public abstract DelayDao delayDao();

    // Synchronized on the class, so concurrent first callers build only one database. Later calls
    // return the cached instance and ignore the context they pass.
    public static synchronized BarsunDB getInstance(Context context){
        if (Instance == null) {
            Instance = Room.databaseBuilder(context, BarsunDB.class, "BARSUN_DB_2")
                    .addCallback(roomCallback)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries().build();
        }
        return Instance;
    }


    // Room calls onCreate only when the database file is first created, not on each open. It reads
    // the static Instance, so it relies on getInstance having stored the built database first.
    private static RoomDatabase.Callback roomCallback =  new RoomDatabase.Callback(){
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            new PopulateDbAsynTask(Instance).execute();
            super.onCreate(db);

        }
    };

    // Fetches the three DAOs in its constructor on the calling thread; the background step returns
    // null.
    private static class PopulateDbAsynTask extends AsyncTask<Void,Void,Void>{
        private LocationDao locationDao;
        private EventDao eventDao;
        private DelayDao delayDao;

        public PopulateDbAsynTask(BarsunDB DataBase){
            locationDao=DataBase.locationDao();
            eventDao=DataBase.eventDao();
            delayDao=DataBase.delayDao();

        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}
