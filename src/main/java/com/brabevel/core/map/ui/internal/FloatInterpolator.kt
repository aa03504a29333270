package com.brabevel.core.map.ui.internal

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.brabevel.core.util.dispatch
import com.brabevel.core.util.NamedExecutor

/**
 * A class for interpolating between float values.
 */
class FloatInterpolator @JvmOverloads constructor(
    private val durationInMillis: Long = DEFAULT_DURATION_MILLIS,
    private val repeatCount: Int = 0
) {
    /**
     * Internal executor for handling float interpolation operations.
     */
    private val executor = NamedExecutor(
        FloatInterpolator::class.java.toString(),
        Thread.MAX_PRIORITY
    )

    /**
     * Assigned only inside the dispatched block; isAnimationStarted guards the first read.
     */
    private lateinit var valueAnimator: ValueAnimator
    private var isAnimationStarted: Boolean = false

    /**
     * Starts the interpolation process.
     *
     * @param previous Value the animation starts from.
     * @param current Value the animation ends at.
     * @param listener Listener for handling the interpolation process.
     */
    fun start(
        previous: Float,
        current: Float,
        listener: ValueUpdateListener
    ) {
        // All animator state is touched only on this single executor, so successive starts run in
        // order.
        executor.dispatch {
            // A running animation is cancelled before it is replaced, so two animators never feed
            // the same listener.
            if (isAnimationStarted) {
                valueAnimator.cancel()
            }

            valueAnimator = ValueAnimator.ofFloat(previous, current)

            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.duration = durationInMillis
            valueAnimator.repeatCount = repeatCount
            valueAnimator.addUpdateListener {
                // ofFloat produces Float values, which makes this cast hold.
                listener.onUpdate(it.animatedValue as Float)
            }
            valueAnimator.start()

            isAnimationStarted = true
        }
    }

    companion object {

        /**
         * Default animation length in milliseconds when no duration is given.
         */
        private const val DEFAULT_DURATION_MILLIS = 100L
    }
}
