/*
 * Checks the two tag helpers through the fields the tests set: ViewTagHelperA keeps a value under
 * tagKey without touching the view's delegate and reads shorts from data, while ViewTagHelperB,
 * with minApi above the running SDK, checks the value's type against data and installs a
 * DelegateAdapter that keeps the earlier delegate, reporting a content change of type count only
 * when the value changes.
 */
package view.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.talvaren.talvarenANPRfull.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accessibility.DelegateAdapter;

@RunWith(RobolectricTestRunner.class)
public class ViewTagHelperTest {

    /**
     * JUnit makes a new test object per test, so each test starts with a fresh view and no
     * delegate.
     */
    private final View view = new View(RuntimeEnvironment.getApplication());

    @Test
    public void storesAndReadsKeyedTag() {
        ViewTagHelperA helper = new ViewTagHelperA();
        helper.tagKey = R.id.image_view;
        helper.setTag(view, "AB12CDE");
        assertEquals("AB12CDE", view.getTag(R.id.image_view));
        assertEquals("AB12CDE", helper.getTag(view));
        assertNull(view.getAccessibilityDelegate());
    }

    @Test
    public void belowMinApiChecksTypeWritesOnChangeKeepsEarlierDelegateAndReports() {
        final List<Integer> reported = new ArrayList<>();
        View.AccessibilityDelegate earlier = new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                reported.add(event.getContentChangeTypes());
            }
        };
        view.setAccessibilityDelegate(earlier);
        ViewTagHelperB helper = new ViewTagHelperB();
        helper.tagKey = R.id.image_view;
        // One above the running SDK level, so the helper takes the path that installs the adapter.
        helper.minApi = Build.VERSION.SDK_INT + 1;
        helper.data = String.class;
        helper.count = AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT;

        helper.setTag(view, "AB12CDE");
        DelegateAdapter adapter = (DelegateAdapter) view.getAccessibilityDelegate();
        assertSame(earlier, adapter.wrapper.delegate);
        assertEquals("AB12CDE", helper.getTag(view));
        assertEquals(List.of(AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT), reported);

        helper.setTag(view, "AB12CDE");
        // The same value again reports nothing; a different value reports once more and keeps the
        // same wrapper.
        assertEquals(1, reported.size());
        helper.setTag(view, "XY34ZZZ");
        assertSame(adapter.wrapper, ((DelegateAdapter) view.getAccessibilityDelegate()).wrapper);
        assertEquals(2, reported.size());

        view.setTag(R.id.image_view, 42);
        // An Integer does not match the String.class in data, so getTag gives null.
        assertNull(helper.getTag(view));
    }

    @Test
    public void readShortReadsAtMinApiPlusIndexAndZeroPastCount() {
        ViewTagHelperA helper = new ViewTagHelperA();
        helper.data = ByteBuffer.wrap(new byte[] {9, 9, 0x12, 0x34, 0x56});
        helper.minApi = 2;
        helper.count = 2;
        // Two bytes big-endian at byte offset minApi plus index: index 0 reads 0x12 0x34 at offset
        // 2, index 1 reads 0x34 0x56 at offset 3, and index 2 is not below count 2, so it gives 0.
        assertEquals(0x1234, helper.readShort(0));
        assertEquals(0x3456, helper.readShort(1));
        assertEquals(0, helper.readShort(2));
    }
}
