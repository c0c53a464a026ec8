/*
 * Keeps one shared repository over the event DAO from BarsunDB. Insert, update, delete and
 * deleteAllRecords hand their DAO call to AsyncTask's default serial executor and return at once;
 * getAllRecords queues a GetAsyncTask on the same executor and blocks until it ends, so it sees
 * writes queued before it. getInstance builds the instance on first use with that Context.
 */
package com.ixnevio.barsun_driver.DB

import android.content.Context
import android.os.AsyncTask

import java.util.concurrent.ExecutionException

class EventDbRepository private constructor(context: Context) {
    private var eventDao: EventDao? = null
    private var allRecords: List<EventEntity>? = null

    init {

        eventDao = BarsunDB.getInstance(context).eventDao()
        allRecords = eventDao?.getAllRecords()
    }

    fun insert(entity: EventEntity) {
        AsyncTask.execute {
            if (eventDao != null) {
                eventDao!!.insert(entity)
            }
        }
    }

    fun update(entity: EventEntity) {
        AsyncTask.execute {
            if (eventDao != null) {
                eventDao!!.update(entity)
            }
        }
    }

    fun delete(entity: EventEntity) {
        AsyncTask.execute {
            if (eventDao != null) {
                eventDao!!.delete(entity)
            }
        }
    }

    fun deleteAllRecords() {
        AsyncTask.execute {
            if (eventDao != null) {
                eventDao!!.deleteAllRecords()
            }
        }
    }

    fun getAllRecords(): List<EventEntity>? {
        try {
            // get() blocks the calling thread, the main thread included, until the query ends; an
            // interruption or execution failure yields null.
            return GetAsyncTask().execute().get()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return null
    }

    inner class GetAsyncTask : AsyncTask<Void, Void, List<EventEntity>>() {

        override fun doInBackground(vararg params: Void): List<EventEntity>? {
            return if (eventDao != null) {
                eventDao!!.getAllRecords()
            } else null
        }
    }

    companion object {
        private var instance: EventDbRepository? = null

        fun getInstance(context: Context): EventDbRepository {
            // Later calls reuse the first instance and ignore their Context.
            if (instance == null) {
                instance = EventDbRepository(context)
            }
            return instance!!
        }
    }
}
