/*
 * One PublishSubject carries every event and replays none, so a listener must subscribe before the
 * publish. listen uses ofType, which also lets subclasses through.
 */
package com.garvevio.freegames.helper

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus: an event published here reaches every current listener of its class.
 */
object RxBus {

    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
