package accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Reads and installs a view's accessibility delegate and reports accessibility state changes.
 */
public final class ViewAccessibility {

    private ViewAccessibility() {
    }

    public static View.AccessibilityDelegate getDelegate(final View view) {
        return view.getAccessibilityDelegate();
    }

    /**
     * Always replaces the view's current delegate, even an earlier adapter. Pass the earlier
     * delegate in the wrapper to keep it working.
     */
    public static void setDelegate(final View view, final DelegateWrapper wrapper) {
        view.setAccessibilityDelegate(new DelegateAdapter(wrapper));
    }

    /**
     * Sends a content change event of the given change type for the view, through its delegate.
     */
    public static void notifyStateChanged(final View view, final int changeType) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setContentChangeTypes(changeType);
        // Reaches the installed delegate's sendAccessibilityEventUnchecked, so a delegate kept in
        // the wrapper sees the event.
        view.sendAccessibilityEventUnchecked(event);
    }
}
