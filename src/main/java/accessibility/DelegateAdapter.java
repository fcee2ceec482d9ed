/*
 * Forwards every View.AccessibilityDelegate callback a view makes to the delegate kept by a
 * DelegateWrapper, or to one plain base-class delegate when the wrapper keeps none.
 * ViewAccessibility.setDelegate builds an adapter around a wrapper and installs it on the view, so
 * an earlier delegate saved in the wrapper keeps receiving the same calls. Each override calls
 * target() afresh and returns its result unchanged.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

/**
 * The accessibility delegate installed on a view: serves a DelegateWrapper and hands every call
 * on to the delegate it keeps, or to the default behaviour when it keeps none.
 */
public final class DelegateAdapter extends View.AccessibilityDelegate {

    /**
     * Shared by every adapter; it is the base class with nothing overridden, so it gives the
     * framework's default handling for views whose wrapper keeps no delegate.
     */
    public static final View.AccessibilityDelegate DEFAULT = new View.AccessibilityDelegate();

    /**
     * Public so callers can reach the kept delegate through the installed adapter, as the
     * tag-helper tests do with adapter.wrapper.delegate.
     */
    public final DelegateWrapper wrapper;

    public DelegateAdapter(final DelegateWrapper wrapper) {
        super();
        this.wrapper = wrapper;
    }

    /**
     * A wrapper built with the no-argument constructor has a null delegate, so every callback on
     * its adapter goes to DEFAULT.
     */
    public final View.AccessibilityDelegate target() {
        return this.wrapper.delegate == null ? DEFAULT : this.wrapper.delegate;
    }

    @Override
    public void sendAccessibilityEvent(final View host, final int eventType) {
        target().sendAccessibilityEvent(host, eventType);
    }

    @Override
    public boolean performAccessibilityAction(final View host, final int action, final Bundle args) {
        return target().performAccessibilityAction(host, action, args);
    }

    @Override
    public void sendAccessibilityEventUnchecked(final View host, final AccessibilityEvent event) {
        target().sendAccessibilityEventUnchecked(host, event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
        return target().dispatchPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event) {
        target().onPopulateAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityEvent(final View host, final AccessibilityEvent event) {
        target().onInitializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
        target().onInitializeAccessibilityNodeInfo(host, info);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(final ViewGroup host, final View child,
            final AccessibilityEvent event) {
        return target().onRequestSendAccessibilityEvent(host, child, event);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(final View host) {
        return target().getAccessibilityNodeProvider(host);
    }
}
