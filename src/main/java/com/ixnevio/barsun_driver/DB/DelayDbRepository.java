/*
 * Wraps DelayDao behind one shared instance and moves its database work off the calling thread.
 * The write methods hand a Runnable to AsyncTask.execute and return before the work is done.
 * getAllRecords instead runs the query on an AsyncTask and blocks until it finishes.
 */
package com.ixnevio.barsun_driver.DB;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class DelayDbRepository {

    private DelayDao delayDao;
    private List<DelayEntity> allRecords;

    /**
     * Created the first time getInstance is called; later calls return the same object and ignore
     * their Context argument.
     */
    private static DelayDbRepository Instance;

    public static DelayDbRepository getInstance(Context applicationContext) {

        if (Instance == null) {
            Instance = new DelayDbRepository(applicationContext);
        }

        return Instance;
    }

    private DelayDbRepository(Context context) {
        BarsunDB db = BarsunDB.getInstance(context);
        delayDao = db.delayDao();
        // This query runs on whichever thread first calls getInstance.
        allRecords = delayDao.getAllRecords();
    }

    public void insert(final DelayEntity model) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                delayDao.insert(model);
            }
        });
    }

    public void update(final DelayEntity model) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                delayDao.update(model);
            }
        });
    }

    public void delete(final DelayEntity model) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                delayDao.delete(model);
            }
        });
    }

    public void deleteRecords(final List<DelayEntity> models) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Each entity is deleted in its own transaction within one background task, so a
                // failure partway through leaves the earlier deletions in place.
                for (DelayEntity model : models) {
                    delayDao.delete(model);
                }
            }
        });
    }

    public void deleteAllRecords() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                delayDao.deleteAllRecords();
            }
        });
    }

    public List<DelayEntity> getAllRecords() {

        try {
            // get blocks the caller until the background query returns, so this method is
            // synchronous even though it uses AsyncTask.
            return new GetAsyncTask().execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait was interrupted or the query threw, so callers must handle
        // null.
        return null;
    }

    private class GetAsyncTask extends AsyncTask<Void, Void, List<DelayEntity>> {

        @Override
        protected List<DelayEntity> doInBackground(Void... voids) {
            return delayDao.getAllRecords();
        }
    }
}
