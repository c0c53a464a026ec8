package com.ixnevio.barsun_driver.location
