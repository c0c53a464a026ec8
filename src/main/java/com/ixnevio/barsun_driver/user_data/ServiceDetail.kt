/*
 * Builds a driver-side view of an approved service from an ApproveResult, all within a single init
 * block. The constructor copies the scalar fields and wraps the nested destinations, vehicle type
 * and employee in the local DestinationsItem, Vehicle_Type and Employee types. It then derives two
 * kinds of display text: a stop-time label and reservation date and time strings. These are
 * computed from the already-copied fields, so the copying has to come first.
 */
package com.ixnevio.barsun_driver.user_data

import com.ixnevio.barsun_driver.Utils.Const.Companion.processDate
import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.ixnevio.barsun_driver.server.RoboPojo.service.ReserveInfo

/**
 * approveResult is a plain constructor parameter, not a property, so only init can read it.
 */
class ServiceDetail(approveResult: ApproveResult) {
    var grossIncome: Int? = null
    var laborCostUpdated: Int? = null
    var discountedCost: Int? = null
    var singleDeck: String? = null
    var reservedFor: String? = null
    var insuranceAmount: String? = null
    var tel: String? = null
    var tel2: String? = null
    var ceiling: String? = null
    var amount: Int? = null
    var cost: Int? = null
    var discountedAmount: Int = 0
    var discountAmount: Int = 0
    var driverCommissionAmount: Int = 0
    var labor_cost: Int? = null
    var address: String? = null
    var cargoType: String? = null
    var jack: Boolean? = null
    var stone: Boolean? = null
    var fullName: String? = null
    var location: List<Double>? = null
    var id: Int? = null
    var isRainy: Boolean = false
    var isTraffic: Boolean = false
    var blanket: String? = null
    var status: String? = null
    var reserve_info: ReserveInfo? = null
    /**
     * Always assigned in init, first to an empty list, so it is empty rather than uninitialised
     * when approveResult has no destinations.
     */
    lateinit var destinations: MutableList<DestinationsItem>
    var currentDestination: DestinationsItem? = null
    var nextDestination: DestinationsItem? = null
    var vehicleType: Vehicle_Type? = null
    var employee: Employee? = null
    var stopTime: Int = 0
    var stopTimeString = ""
    /**
     * These lateinit strings are set to "" at the start of init. Reading them never throws, and
     * any value not overwritten later stays empty.
     */
    lateinit var sentAt: String
    lateinit var dateStr: String
    lateinit var timeStr: String
    lateinit var dateString: String
    lateinit var timeString: String
    lateinit var reservedForString: String
    lateinit var reservedAlarm: String

    init {
        sentAt = ""
        dateStr = ""
        timeStr = ""
        dateString = ""
        timeString = ""
        reservedForString = ""
        reservedAlarm = ""

        grossIncome = approveResult.grossIncome
        laborCostUpdated = approveResult.laborCostUpdated
        discountedCost = approveResult.discountedCost
        singleDeck = approveResult.singleDeck
        reservedFor = approveResult.reservedFor
        insuranceAmount = approveResult.insuranceAmount
        tel = approveResult.tel
        tel2 = approveResult.tel2
        ceiling = approveResult.ceiling
        amount = approveResult.amount
        cost = approveResult.cost
        discountedAmount = approveResult.discountedAmount
        discountAmount = approveResult.discountAmount
        driverCommissionAmount = approveResult.driverCommissionAmount
        labor_cost = approveResult.labor_cost
        address = approveResult.address
        cargoType = approveResult.cargoType
        jack = approveResult.jack
        stone = approveResult.stone
        fullName = approveResult.fullName
        location = approveResult.location
        id = approveResult.id
        isRainy = approveResult.isRainy
        isTraffic = approveResult.isTraffic
        blanket = approveResult.blanket
        status = approveResult.status

        reserve_info = approveResult.reserve_info
        // The list must exist before the loop below adds wrapped destinations to it.
        destinations = java.util.ArrayList()
        approveResult.sentAt?.let { sentAt = it }
        approveResult.destinations?.let {
            for (destination in it) {
                destinations.add(DestinationsItem(destination))
            }
        }
        // Each of current and next is null when the server value is null, and otherwise wrapped in
        // its own DestinationsItem.
        currentDestination =
            if (approveResult.current_destination == null) null else DestinationsItem(approveResult.current_destination)
        nextDestination =
            if (approveResult.next_destination == null) null else DestinationsItem(approveResult.next_destination)
        approveResult.vehicleType?.let { vehicleType = Vehicle_Type(it) }
        approveResult.employee?.let { employee = Employee(it) }
        // stopTime is given in seconds
        stopTime = approveResult.stopTime
        // Zero gets its own label. Any other value below 60, including a negative one, gets the
        // under-a-minute label.
        if (stopTime == 0) {
            stopTimeString = "0 دقیقه"
        } else if (stopTime < 60) {
            stopTimeString = "کمتر از یک دقیقه"
        } else {
            // Example: stopTime 3725 gives min 62, hour 1 and calculateMin 2. stopTime 3600 gives
            // hour 1 and calculateMin 0.
            val min = stopTime / 60
            val hour = min / 60
            val calculateMin = min % 60
            val hourString =
                if (hour > 0) {
                    "$hour ساعت "
                } else {
                    ""
                }
            val minString =
                if (calculateMin > 0) {
                    "$calculateMin دقیقه "
                } else {
                    ""
                }

            // For hour above 0 with leftover minutes, the two parts are joined by a connector, so
            // 3725 gives hours plus minutes. When calculateMin is 0, only hourString is used. When
            // hour is 0, min is between 1 and 59, so minString is never empty here. Both part
            // strings end with a trailing space.
            stopTimeString = if (hour > 0) {
                if (calculateMin == 0) {
                    hourString
                } else {
                    "$hourString" + "و $minString"
                }
            } else {
                minString
            }
        }

        // The reservation info date takes precedence over reservedFor; processDate needs at least
        // "yyyy-MM-dd HH:mm", so a shorter date leaves the strings empty.
        if (reserve_info != null && reserve_info?.reserved_for != null && reserve_info?.reserved_for?.length!! >= 16) {
            // processDate returns a pair of date and time text. Both branches build the same four
            // strings from that pair: reservedAlarm and reservedForString differ only in their
            // prefix.
            processDate(reserve_info!!.reserved_for!!).also {
                dateStr = it.first
                timeStr = it.second
                dateString = "تاریخ: $dateStr"
                timeString = "ساعت: $timeStr"
                reservedAlarm = "سرویس رزرو در $dateString $timeString"
                reservedForString = "رزرو  در $dateString $timeString"
            }
        } else if (reservedFor != null && this.reservedFor!!.length >= 16) {
            processDate(reservedFor!!).also {
                dateStr = it.first
                timeStr = it.second
                dateString = "تاریخ: $dateStr"
                timeString = "ساعت: $timeStr"
                reservedAlarm = "سرویس رزرو در $dateString $timeString"
                reservedForString = "رزرو  در $dateString $timeString"
            }
        }
    }

}
