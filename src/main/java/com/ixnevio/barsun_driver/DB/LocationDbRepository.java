/*
 * Shares one Room location DAO, taken from BarsunDB, across every caller through a single
 * instance. insert and deleteRecords hand the DAO call to AsyncTask's default executor and return
 * at once. getAllRecords runs the query on a background task but blocks its caller until the task
 * is done.
 */
package com.ixnevio.barsun_driver.DB;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Process-wide access point for stored fixes; writes are queued on a background executor and
 * return before they are applied.
 */
public class LocationDbRepository {

    private LocationDao locationDao;

    /**
     * Created by the first getInstance call; the context passed on any later call is ignored.
     */
    private static LocationDbRepository Instance;

    public static LocationDbRepository getInstance(Context applicationContext) {

        if (Instance == null) {
            Instance = new LocationDbRepository(applicationContext);
        }

        return Instance;
    }

    private LocationDbRepository(Context context) {
        BarsunDB db = BarsunDB.getInstance(context);
        locationDao = db.locationDao();
    }

    public void insert(final LocationEntity model) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                locationDao.insert(model);
            }
        });
    }

    /**
     * All rows are deleted one by one inside a single background task, which reads the list when
     * it runs, so the caller must not change the list before then.
     */
    public void deleteRecords(final List<LocationEntity> models) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                for (LocationEntity model : models) {
                    locationDao.delete(model);
                }
            }
        });
    }

    public List<LocationEntity> getAllRecords() {

        try {
            // get() waits for doInBackground. If the read fails or is interrupted, the trace is
            // printed and null is returned, so callers must handle null.
            return new GetAsyncTask().execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private class GetAsyncTask extends AsyncTask<Void, Void, List<LocationEntity>> {

        @Override
        protected List<LocationEntity> doInBackground(Void... voids) {
            return locationDao.getAllRecords();
        }
    }
}
