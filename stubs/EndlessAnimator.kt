package stubs

import android.animation.ValueAnimator
import android.os.Looper

import java.time.Duration

import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowValueAnimator
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stand-in for the phone's frame clock, in Robolectric (the host here), for the splash's
 * endless animator. Robolectric cuts an endless animator to one repeat and runs frames on a
 * clock that moves by itself; a phone repeats it until it is cancelled, a frame at a time as
 * time passes. Here too: it repeats until cancelled, and frames come as the start or a test
 * lets time pass with [pass]. Registered in robolectric.properties.
 */
@Implements(ValueAnimator::class)
class EndlessAnimator : ShadowValueAnimator() {

    @RealObject
    private lateinit var animator: ValueAnimator

    @Implementation
    override fun setRepeatCount(count: Int) {
        if (count == ValueAnimator.INFINITE) ShadowChoreographer.setPaused(true)
        reflector(Real::class.java, animator).setRepeatCount(count)
    }

    companion object {
        /** Lets [ms] of the phone's time pass on the main thread, a frame at a time. */
        fun pass(ms: Long) = repeat((ms / FRAME_MS).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS))
        }

        private const val FRAME_MS = 16L
    }

    @ForType(ValueAnimator::class)
    interface Real {
        @Direct
        fun setRepeatCount(count: Int)
    }
}
