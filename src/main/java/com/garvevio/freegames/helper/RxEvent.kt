/*
 * Event payloads for RxBus. As data classes, they compare by value.
 */
package com.garvevio.freegames.helper

class RxEvent {
    data class EventData(val eventName: String)

    data class EventGamePlayed(val isPlayed: Boolean)
}
