// Stand-in for the profiler's install callback.
package app.menu;

public interface InstallCallback {
    void setActive(ProfileEvent profilerName, boolean active);

    boolean handleEvent(ProfileEvent event);
}
