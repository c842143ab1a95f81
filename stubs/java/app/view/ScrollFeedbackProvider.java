// Stand-in for AndroidX's ScrollFeedbackProviderCompat: scroll limit and progress.
package app.view;

public interface ScrollFeedbackProvider {
    void onScrollLimit(int deviceId, int source, int axis, boolean atStart);

    void onScrollProgress(int deviceId, int source, int axis, int delta);
}
