/*
 * Stores the value directly as the view tag under tagKey, treating a change as any difference by
 * equals.
 */
package view.compat;

import android.view.View;

public final class ViewTagHelperA extends ViewTagHelper
{
  @Override
  public Object getNativeTag(View view)
  {
    return view.getTag(tagKey);
  }

  @Override
  public boolean hasChanged(Object oldValue, Object newValue)
  {
    // null matches only null, so null to "x" changes and "x" to "x" does not.
    return oldValue == null ? newValue != null : !oldValue.equals(newValue);
  }

  @Override
  public void setNativeTag(View view, Object paramObject)
  {
    view.setTag(tagKey, paramObject);
  }
}
