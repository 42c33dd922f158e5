/*
 * Holds one route's next arrival at a stop; null coordinates hide the adapter's map button.
 */
package com.example.businformation_en

data class Lines(
    val routeName: String,
    val busStopName: String,
    val arrivalTime: Int,
    val scheduledTime: String,
    val routeLongName: String,
    val isHomeRoute: Boolean,
    val stopLatitude: Double? = null,
    val stopLongitude: Double? = null
)
