// Stand-in for Firebase Cloud Messaging (not served here): no push service; it keeps the topics
// this device is subscribed to.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    /**
     * The real FirebaseMessaging exposes no topic set.
     */
    val topics = LinkedHashSet<String>()

    fun subscribeToTopic(topic: String) {
        topics.add(topic)
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
