package com.ixnevio.barsun_driver.user_data

/**
 * Copy of the server Employee of a service.
 */
class Employee(employee: com.ixnevio.barsun_driver.server.RoboPojo.Employee) {
    /**
     * Read once at construction; the copy is not tied to the server object afterwards.
     */
    var id: Int? = employee.id
    var fullName: String? = employee.fullName
    var mobile: String? = employee.mobile
}
