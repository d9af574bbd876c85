package app.valnotor.www

import com.google.firebase.messaging.FirebaseMessagingService

// The push service: keeps the token that the push server gives this phone.
class PushService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = TokenStore.save(this, token)
}
