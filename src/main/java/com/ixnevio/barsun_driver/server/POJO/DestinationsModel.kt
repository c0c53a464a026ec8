/*
 * Declares an empty class with no properties, so it carries no data.
 */
package com.ixnevio.barsun_driver.server.POJO

class DestinationsModel
