// Stand-in for AndroidX's DifferentialMotionFlingController callbacks: scroll limit and progress.
package app.view;

public interface DeferredListener {
    void onScrollLimit(int deviceId, int source, int axis, boolean atStart);

    void onScrollProgress(int deviceId, int source, int axis, int delta);
}
