/*
 * Copies one page of a paged service listing from ServiceResult into mutable fields, wrapping each
 * raw item as ServiceDetail and each link as LinksItem. The constructor fills every field at once,
 * and addData can later append more items to the same data list.
 */
package com.ixnevio.barsun_driver.user_data.service

import com.ixnevio.barsun_driver.server.RoboPojo.ApproveResult
import com.ixnevio.barsun_driver.server.RoboPojo.service.ServiceResult
import com.ixnevio.barsun_driver.user_data.ServiceDetail

class Services (serviceResult : ServiceResult)
{
    var perPage: Int? = null
    var data: MutableList<ServiceDetail>? = null
    var lastPage: Int? = null
    var nextPageUrl: String? = null
    var prevPageUrl: String? = null
    var from: Int? = null
    var to: Int? = null
    var total: Int? = null
    var currentPage: Int? = null
    var path: String? = null
    var firstPageUrl: String? = null
    var lastPageUrl: String? = null
    var links: MutableList<LinksItem>? = null

    init {

        perPage=serviceResult.perPage

        // Starts empty, so a null source list yields an empty list instead of null, and items keep
        // the source order.
        data= mutableListOf()
        serviceResult.data?.forEach {
            data!!.add(ServiceDetail(it))
        }

        lastPage=serviceResult.lastPage
        nextPageUrl=serviceResult.nextPageUrl
        prevPageUrl=serviceResult.prevPageUrl
        firstPageUrl=serviceResult.firstPageUrl
        path=serviceResult.path
        total=serviceResult.total
        lastPageUrl=serviceResult.lastPageUrl
        from=serviceResult.from

        links= mutableListOf()
        serviceResult.links?.forEach {
            links!!.add(LinksItem(it))
        }

        to=serviceResult.to
        currentPage=serviceResult.currentPage
    }

    /**
     * Does nothing if data was set to null; otherwise each input becomes a ServiceDetail appended
     * in order.
     */
    fun addData(inputData: List<ApproveResult>)
    {
        data?.let {
            inputData.forEach{ result ->
                data?.add(ServiceDetail(result))
            }

        }
    }

}
