/*
 * Turns a performance result into totals and a list of per-point ReportItems. It then marks the
 * highest-earning item with isMax and the lowest with isMin. Null totals become 0.
 */
package com.ixnevio.barsun_driver.models

import com.ixnevio.barsun_driver.server.RoboPojo.performance.PerformanceResult

class ReportData (result: PerformanceResult) {
   var trips: Int =0
   var commission: Int =0
   var earning: Int =0
   var data : List<ReportItem>?
   var maxValue: Int = 0
   var minValue: Int = 0
   var maxIndex: Int = -1
   var minIndex: Int = -1

    init {

        trips = result.trips?:0
        commission = result.commission?:0
        earning = result.earning?:0

        val tempList=   ArrayList<ReportItem>()
        result.data?.forEach{
            tempList.add(ReportItem(it))
        }
        data = tempList
        //find Max
        maxIndex= -1
        maxValue=0
        // maxValue starts at 0 and the test is strict, so the first of tied items wins. If all
        // earnings are 0 or less, maxIndex stays -1 and no item is flagged. For example, [5, 9, 9,
        // 2] gives maxIndex 1.
        for(i in 0 until data!!.size){
            if(data!![i].earning>maxValue){
                maxIndex=i
                maxValue=data!![i].earning
            }
        }
        if (maxIndex in data!!.indices){
            data!![maxIndex].isMax=true
        }
        //find Min
        for(i in 0 until data!!.size){
            if(i==0) {
                minIndex=i
                minValue=data!![i].earning
            }else{
                if(data!![i].earning<minValue){
                    minValue=data!![i].earning
                    minIndex=i
                }
                }
        }
        if (minIndex in data!!.indices){
            data!![minIndex].isMin=true
        }

    }
}
