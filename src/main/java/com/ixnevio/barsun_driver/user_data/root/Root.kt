package com.ixnevio.barsun_driver.user_data.root

import android.util.Log
import com.ixnevio.barsun_driver.server.RoboPojo.root.RootResult

class Root(rootResult : RootResult)
{
    var coordinates : MutableList<List<Double>>?=null
    var duration : Double?=null
    var distance : Double?=null

    var bbBox : MutableList<List<Double>>?=null
    var type : String?=null

    init {
        // Only the first route is read; if routes is null or empty every field stays null and
        // the coordinates stay empty.
        distance=rootResult.routes?.getOrNull(0)?.distance
        duration=rootResult.routes?.getOrNull(0)?.duration
        type=rootResult.routes?.getOrNull(0)?.geometry?.type

        coordinates=ArrayList()
        bbBox=ArrayList()
        // Each point keeps only its first two values, so a point with fewer than two throws and
        // any extra values are dropped.
        rootResult.routes?.getOrNull(0)?.geometry?.coordinates?.forEach {

            val coord:MutableList<Double> = mutableListOf()
            coord.add(it[0])
            coord.add(it[1])

            coordinates!!.add(coord)
            // bbBox receives the same list objects as coordinates, so changing a point through one
            // list changes it in the other.
            bbBox!!.add(coord)
        }

        Log.i("rootResultInit"," size = "+coordinates?.size)
    }
}
