// Stand-in for the profiler event that the helper's install callback is given.
package app.menu;

public final class ProfileEvent {
}
