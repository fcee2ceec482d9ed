package view.compat;

import android.view.View;

/**
 * Stores the value directly as a keyed view tag, with no accessibility notification.
 */
public final class ViewTagHelperA extends ViewTagHelper
{
  @Override
  public Object getNativeTag(View view)
  {
    return view.getTag(tagKey);
  }

  @Override
  public boolean isValidTag(Object paramObject1, Object paramObject2)
  {
    // A tag counts as changed when exactly one side is null or the values are not equal.
    return paramObject1 == null ? paramObject2 != null : !paramObject1.equals(paramObject2);
  }

  @Override
  public void setNativeTag(View view, Object paramObject)
  {
    view.setTag(tagKey, paramObject);
  }
}
