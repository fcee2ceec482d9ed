/*
 * Reads and writes a per-view value kept as a view tag under tagKey. From API level minApi onward
 * the subclass's getNativeTag and setNativeTag are used. Below that level reads return the tag
 * only if it is an instance of the Class held in data. Writes happen only when hasChanged reports
 * a difference, and they first give the view an accessibility delegate.
 */
package view.compat;

import android.os.Build;
import android.view.View;

import androidx.emoji2.text.d_2;

import java.nio.ByteBuffer;

import accessibility.DelegateAdapter;
import accessibility.DelegateWrapper;
import accessibility.ViewAccessibility;

public abstract class ViewTagHelper
{
  public int count;
  public Object data;
  public int minApi;
  public int tagKey;

  public ViewTagHelper() {
	if (d_2.a == null) {
	  d_2.a = new d_2();
	}
  }
  
  public int readShort(int paramInt)
  {
    // data must be a ByteBuffer here; an index at or past count gives 0, else the short at byte
    // minApi plus index, so with minApi 8 index 2 reads offset 10.
    return (paramInt >= this.count) ? 0 : ((ByteBuffer)data).getShort(minApi + paramInt);
  }
  
  public Object getTag(View view) {
	    if (Build.VERSION.SDK_INT >= minApi)
	    {
	    	return getNativeTag(view);
	    }
	    Object localObject1 = view.getTag(tagKey);
	    Class<?> localClass = (Class<?>)data;
	    if (!localClass.isInstance(localObject1)) {
	      localObject1 = null;
	    }
	    return localObject1;
	  }
  
  public void setTag(View view, Object paramObject) {
	    if (Build.VERSION.SDK_INT >= minApi)
	    {
	    	setNativeTag(view, paramObject);
	    	return;
	    }
	    if (hasChanged(getTag(view), paramObject))
	    {
	      // make sure the view has an accessibility delegate before storing the value as a tag
	      View.AccessibilityDelegate delegate = ViewAccessibility.getDelegate(view);
	      DelegateWrapper wrapper;
	      if (delegate == null) {
	        wrapper = null;
	      } else if (delegate instanceof DelegateAdapter) {
	        wrapper = ((DelegateAdapter) delegate).wrapper;
	      } else {
	        wrapper = new DelegateWrapper(delegate);
	      }
	      // An existing DelegateAdapter's wrapper is reused, another delegate is wrapped, and a
	      // view with none gets a fresh DelegateWrapper.
	      ViewAccessibility.setDelegate(view, wrapper == null ? new DelegateWrapper() : wrapper);
	      view.setTag(this.tagKey, paramObject);
	      ViewAccessibility.notifyStateChanged(view, count);
	    }
	  }

  public ViewTagHelper(int paramInt) {}

  public abstract Object getNativeTag(View view);
  public abstract void setNativeTag(View view, Object paramObject);
  public abstract boolean hasChanged(Object oldValue, Object newValue);
}
