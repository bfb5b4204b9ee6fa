package android.support.v4.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Stand-in for the Android support library's view helpers, under the shrunk name that the app
 * calls. Each helper does its work through the framework's View.
 */
public class au {
    // Alpha
    public static void c(View view, float value) {
        view.setAlpha(value);
    }

    // Translation X
    public static void d(View view, float value) {
        view.setTranslationX(value);
    }

    // Elevation
    public static void f(View view, float value) {
        view.setElevation(value);
    }

    // Translation Z
    public static void g(View view, float value) {
        view.setTranslationZ(value);
    }

    public static Animator i(View view) {
        return new Animator(view.animate());
    }

    /**
     * Chained animation on one view, run by View.animate().
     */
    public static class Animator {
        private final ViewPropertyAnimator animator;

        Animator(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        // Duration in milliseconds
        public Animator a(long duration) {
            animator.setDuration(duration);
            return this;
        }

        // Alpha
        public Animator a(float value) {
            animator.alpha(value);
            return this;
        }

        // Translation X
        public Animator b(float value) {
            animator.translationX(value);
            return this;
        }

        // Start
        public void b() {
            animator.start();
        }
    }
}
