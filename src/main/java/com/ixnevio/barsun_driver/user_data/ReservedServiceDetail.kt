/*
 * Turns a server ReservedDataItem into a reservation record ready for display. The constructor
 * copies the plain fields and wraps destinations, vehicle type, employee and reserve info in local
 * types. It then parses reserve info's reserved_for text into a PersianDate. That one parse fills
 * date, time and the four labelled display strings, so they are either all set together or all
 * left at their defaults.
 */
package com.ixnevio.barsun_driver.user_data

import android.util.Log
import com.ixnevio.barsun_driver.server.RoboPojo.service.ReservedDataItem
import java.util.Calendar
import saman.zamani.persiandate.PersianDate
import saman.zamani.persiandate.PersianDateFormat

/**
 * Every value comes from the constructor argument, and the scalar fields copy it as is, nulls
 * included.
 */
class ReservedServiceDetail(reservedService:ReservedDataItem) {
    var singleDeck: String? = null
    var tel: String? = null
    var tel2: String? = null
    var ceiling: String? = null
    var amount: Int? = null
    var address: String? = null
    var cargoType: String? = null
    var jack: Boolean? = null
    var stone: Boolean? = null
    var fullName: String? = null
    var location: List<Double>? = null
    /**
     * Unlike the other reference fields, this list is never null: it is empty when the source has
     * no destinations.
     */
    var destinations: MutableList<DestinationsItem>
    var id: Int? = null
    var blanket: String? = null
    var status: String? = null
    var vehicleType: Vehicle_Type? = null
    var employee: Employee? = null
    var reserveInfo: ReservedInfo? = null
    /**
     * These four strings stay empty, date stays null and time stays 0 when reserved_for is absent
     * or shorter than 16 characters.
     */
    var dateString = ""
    var timeString = ""
    var reservedForString = ""
    var reservedAlarm = ""

    var date: Calendar? = null
    var time:Long=0
    init {
        Log.i("calendatTEst","constructor called ")
        singleDeck = reservedService.singleDeck
        tel = reservedService.tel
        tel2 = reservedService.tel2
        ceiling = reservedService.ceiling
        amount = reservedService.amount
        address = reservedService.address
        cargoType = reservedService.cargoType
        jack = reservedService.jack
        stone = reservedService.stone
        fullName = reservedService.fullName
        location = reservedService.location
        id = reservedService.id
        blanket = reservedService.blanket
        status = reservedService.status

        destinations= mutableListOf()

        if (reservedService.destinations!=null){
            // A null destination entry throws on the !! below.
            for (destination in reservedService.destinations!!){

                // Each entry is wrapped in DestinationsItem in source order.
                destinations.add(DestinationsItem(destination!!))
            }
        }

        // vehicleType, employee and reserveInfo stay null when the matching source field is null.
        if (reservedService.vehicleType!=null){
            vehicleType=Vehicle_Type(reservedService.vehicleType!!)
        }



        if (reservedService.employee!=null){
            employee=Employee(reservedService.employee!!)
        }



        if (reservedService.reserve_info!=null) {
            reserveInfo =ReservedInfo(reservedService.reserve_info!!)
        }


        // This checks the reserveInfo wrapper rather than the source field, so it relies on the
        // assignment just above.
        if (reserveInfo!=null && reserveInfo!!.reserved_for.length >= 16) {
            // reserved_for is expected as "yyyy-MM-dd HH:mm:ss"; a missing or shorter one skips
            // this block, leaving date null and the date texts empty.
            val date_string = reserveInfo!!.reserved_for
            // Fixed offsets assume the "yyyy-MM-dd HH:mm" layout; non-digit parts make toInt
            // throw, failing the whole constructor.
            val date_p_string = date_string.substring(0, 10)
            val dateP_list = date_p_string.split("-") //yyyy-MM-dd
            // Index 10, the separator between date and time, is skipped.
            val time_string = date_string.substring(11, 16) //HH:mm
            Log.i("calendatTEst", "hour string= ${time_string}")
            val time_list = time_string.split(":")
            // Seconds are fixed at 0, so any seconds in reserved_for are ignored.
            val pDate = PersianDate()
                    .initGrgDate(dateP_list[0].toInt(), dateP_list[1].toInt(), dateP_list[2].toInt()
                            , time_list[0].toInt(), time_list[1].toInt(), 0)

            // Calendar starts at the current moment and only year, month, day, hour and minute are
            // overwritten, so its seconds and milliseconds keep their current values.
            date = Calendar.getInstance()
            Log.i("testGeoirgianData","GTime Before Change=${date!!.time}")
            date!!.set(Calendar.YEAR,pDate.grgYear)
            // Calendar months count from 0, so a month of 3 is stored as 2.
            date!!.set(Calendar.MONTH,pDate.grgMonth-1)
            date!!.set(Calendar.DATE,pDate.grgDay)
            date!!.set(Calendar.HOUR_OF_DAY,pDate.hour)
            date!!.set(Calendar.MINUTE,pDate.minute)
            Log.i("testGeoirgianData","pDate=${pDate}")
            Log.i("testGeoirgianData","GDate=${date!!}")
            Log.i("testGeoirgianData","GTime=${date!!.time}")
            time = pDate.time
            // The Y/m/d pattern formats pDate's Persian calendar date.
            dateString = "تاریخ: ${PersianDateFormat("Y/m/d").format(pDate)}"
            // Hour and minute are not zero-padded, so 08:05 shows as 8:5.
            timeString = "ساعت: ${pDate.hour}:${pDate.minute}"
            // Both combined texts reuse dateString and timeString, so those two must be set first.
            reservedAlarm = "سرویس رزرو در ${dateString} ${timeString}"
            reservedForString = "رزرو  در ${dateString} ${timeString}"
            Log.i("calendatTEst", "time =${time}")
        }
    }
}
