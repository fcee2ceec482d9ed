package accessibility;

import android.view.View;

/**
 * Keeps the view's earlier accessibility delegate, if any, so that it goes on working behind the
 * DelegateAdapter that ViewAccessibility installs.
 */
public class DelegateWrapper {

    /**
     * Null means the view had no earlier delegate; DelegateAdapter then falls back to the default
     * behaviour.
     */
    public final View.AccessibilityDelegate delegate;

    public DelegateWrapper() {
        this(null);
    }

    public DelegateWrapper(final View.AccessibilityDelegate delegate) {
        this.delegate = delegate;
    }
}
