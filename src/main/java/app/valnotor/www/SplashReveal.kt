package app.valnotor.www

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import kotlin.math.exp

// The native splash, shown over the content while the page loads.
//
// The word is drawn as a ghost layer with a fill layer clipped over it; a
// tracking line rides the fill edge. The fill stays short of full while
// loading and only finishes once pageReady() is called (or the safety cap
// passes), then the splash fades out after a brief minimum display.
class SplashReveal(private val root: View) {
    private val bg: ImageView = root.findViewById(R.id.splashBg)
    private val wrap: View = root.findViewById(R.id.splashWrap)
    private val ghost: ImageView = root.findViewById(R.id.splashGhost)
    private val fill: ImageView = root.findViewById(R.id.splashFill)
    private val line: View = root.findViewById(R.id.splashLine)
    private val tagline: TextView = root.findViewById(R.id.splashTagline)

    // Clips only the fill layer; its level drives the reveal.
    private val clip = ClipDrawable(
        ContextCompat.getDrawable(root.context, R.drawable.splash_wordmark)!!.mutate(),
        Gravity.START,
        ClipDrawable.HORIZONTAL,
    )

    val isShowing: Boolean
        get() = root.visibility == View.VISIBLE && !leaving

    init {
        fill.setImageDrawable(clip)
        clip.level = 0
    }

    private var animator: ValueAnimator? = null
    private var startedAt = 0L
    private var lastFrame = 0L
    private var shown = 0f
    private var loaded = 0f
    private var ready = false
    private var leaving = false

    // Reported page load progress; it never goes backwards.
    fun progress(percent: Int) {
        loaded = maxOf(loaded, percent.coerceIn(0, 100) / 100f)
    }

    // Invoked once, when the splash has gone.
    var onDone: (() -> Unit)? = null

    private fun done() {
        // Clearing onDone before the call means hideNow() during a fade still fires it only once.
        val callback = onDone
        if (callback != null) {
            onDone = null
            callback()
        }
    }

    fun start(dark: Boolean) {
        bg.setImageResource(
            if (dark) R.drawable.splash_background_dark else R.drawable.splash_background,
        )
        if (dark) {
            root.setBackgroundColor(
                ContextCompat.getColor(root.context, R.color.brand_background_dark),
            )
            ghost.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            fill.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            tagline.setTextColor(0xFF8B8A93.toInt())
        }
        root.alpha = 1f
        root.visibility = View.VISIBLE
        startedAt = SystemClock.uptimeMillis()
        lastFrame = startedAt
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            // The animator only serves as a per-frame clock; its animated value is ignored and
            // timing comes from uptime.
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { frame() }
            start()
        }
    }

    fun pageReady() {
        ready = true
    }

    // Tear down immediately, no fade.
    fun hideNow() {
        animator?.cancel()
        animator = null
        // Stops frame() and makes isShowing false.
        leaving = true
        root.visibility = View.GONE
        done()
    }

    private fun frame() {
        if (leaving) return
        val now = SystemClock.uptimeMillis()
        // Clamping dt to 0–100 ms keeps a long stall between frames from jumping the fill in one
        // step.
        val dt = (now - lastFrame).coerceIn(0, 100).toFloat()
        lastFrame = now
        val elapsed = now - startedAt

        // Past the cap the splash finishes even if pageReady() never comes.
        if (elapsed >= MAX_MS) ready = true

        // Loading eases toward 0.92 on an exponential curve; once the page
        // is ready, the fill completes on a linear ramp.
        if (ready) {
            // From 0.92 the fill completes in about 36 ms; from zero it takes the full 450 ms.
            shown = minOf(1f, shown + dt / FINISH_MS)
        } else {
            // At 2500 ms the curve is (1 − e⁻¹) × 0.8 ≈ 0.51, so with 50% loaded (0.46) the target
            // is the curve; it never passes 0.8.
            val curve = (1 - exp(-elapsed / 2500f)) * 0.8f
            val target = minOf(0.92f, maxOf(loaded * 0.92f, curve))
            // Each frame closes a dt/180 share of the gap, about 9% at 16 ms.
            if (target > shown) shown += (target - shown) * minOf(1f, dt / 180f)
        }

        draw()

        // Leaves only once the fill is full and at least MIN_MS has passed.
        if (ready && shown >= 1f && elapsed >= MIN_MS) leave()
    }

    private fun draw() {
        // ClipDrawable levels run 0–10000, so 0.5 shown gives 5000.
        clip.level = (shown * 10000).toInt()
        // The line tracks the fill edge, centred on it.
        line.translationX = wrap.width * shown - line.width / 2f
        line.alpha = if (shown >= 1f) 0f else 1f
        // The tagline fades in over the second half of the fill.
        tagline.alpha = ((shown - 0.5f) * 2f).coerceIn(0f, 1f)
    }

    private fun leave() {
        leaving = true
        animator?.cancel()
        animator = null
        root.animate().alpha(0f).setDuration(FADE_MS).withEndAction {
            root.visibility = View.GONE
            done()
        }.start()
    }

    private companion object {
        const val MIN_MS = 600L

        // Safety cap after which the splash finishes regardless of readiness.
        const val MAX_MS = 8_000L

        // Duration of the fill completion once ready.
        const val FINISH_MS = 450f
        const val FADE_MS = 200L
    }
}
