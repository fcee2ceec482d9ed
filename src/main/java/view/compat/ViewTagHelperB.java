package view.compat;

import android.view.View;

/**
 * Same keyed-tag storage as ViewTagHelperA.
 */
public final class ViewTagHelperB extends ViewTagHelper
{
  @Override
  public Object getNativeTag(View view)
  {
    return view.getTag(tagKey);
  }

  @Override
  public boolean isValidTag(Object paramObject1, Object paramObject2)
  {
    return paramObject1 == null ? paramObject2 != null : !paramObject1.equals(paramObject2);
  }

  @Override
  public void setNativeTag(View view, Object paramObject)
  {
    view.setTag(tagKey, paramObject);
  }
}
