/*
 * Declares five map modes, with ordinals 0 to 4 in listed order.
 */
package com.example.businformation_en

enum class MapMode {
    NONE,
    SIMULATE_CURRENT_LOCATION,
    SET_PERSISTENT_COORDS,
    SELECT_INITIAL_BUS_STOP,
    RESET_NEAREST_BUS_STOP
}
