/*
 * Draws the confetti on the owner's KonfettiView, which it reaches through callback. When that
 * view is null, run does nothing. Each emitter gets a fresh particle system in one shared style,
 * so the stream and the later burst are separate.
 */
package com.torritra.activity;

import android.graphics.Color;
import android.os.Handler;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * The winner confetti over the contest's entries: a stream from the top edge, then a burst from
 * the centre 700 ms later.
 */
class WinnerAnimationRunnable implements Runnable {
    final FeedResponseCallback callback;

    WinnerAnimationRunnable(FeedResponseCallback callback) {
        this.callback = callback;
    }

    private ParticleSystem confetti(KonfettiView view) {
        return view.build()
                .addColors(Color.parseColor("#ffc65b"), Color.parseColor("#7ac6a3"), Color.parseColor("#4cc1d8"), Color.parseColor("#93638c"))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.CIRCLE)
                .addSizes(new Size(12, 5f));
    }

    @Override
    public void run() {
        final KonfettiView view = callback.owner.konfettiView;
        if (view == null) {
            return;
        }
        // x spans from 50 px left of the view to 50 px past its right edge, and y stays at -50, so
        // pieces enter from just above the top; this emits 100 a second for 2000 ms.
        confetti(view).setPosition(-50f, view.getWidth() + 50f, -50f, -50f).streamFor(100, 2000L);
        // new Handler() binds to the calling thread's Looper, so run must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                confetti(view).setPosition(view.getX() + view.getWidth() / 2, view.getY() + view.getHeight() / 2).burst(100);
            }
        }, 700);
    }
}
