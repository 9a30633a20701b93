/*
 * Maps collections_home_fragment and collections_home_item to their data-binding classes.
 * INTERNAL_LAYOUT_ID_LOOKUP turns resource ids into local codes, LayoutIdLookup turns tag strings
 * into resource ids, and BrIdLookup turns binding ids into names. getDataBinder requires the root
 * view's tag to equal "layout/<name>_0" before it builds a binding. collectDependencies adds the
 * mappers of the base adapters library and the libfilemng module.
 */
package com.fenlerel.soldatra;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ItemBindingImpl;
import databinding.RecyclerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means a layout
   * this mapper doesn't know.
   */
  private static final int LAYOUT_COLLECTIONSHOMEFRAGMENT = 1;

  private static final int LAYOUT_COLLECTIONSHOMEITEM = 2;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static  {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlerel.soldatra.R.layout.collections_home_fragment, LAYOUT_COLLECTIONSHOMEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlerel.soldatra.R.layout.collections_home_item, LAYOUT_COLLECTIONSHOMEITEM);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenlerel.libfilemng.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // A layout id not in the table gives 0, so the method skips the checks and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is required because it selects which binding class matches the layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_COLLECTIONSHOMEFRAGMENT: {
          // Only variant _0 is accepted; any other tag on this layout throws
          // IllegalArgumentException.
          if("layout/collections_home_fragment_0".equals(tag)) {
            return new RecyclerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for collections_home_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_COLLECTIONSHOMEITEM: {
          if("layout/collections_home_item_0".equals(tag)) {
            return new ItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for collections_home_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // A null tag returns 0, the same as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.INSTANCE.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // Yields null for any id other than 0 and 1.
    String tmpVal = BrIdLookup.INSTANCE.get(localId);
    return tmpVal;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  public static final class BrIdLookup {
    /**
     * Id 0 is "_all" and id 1 is "item".
     */
    public static final SparseArray<String> INSTANCE = new SparseArray<String>(2);

    static {
      INSTANCE.put(0, "_all");
      INSTANCE.put(1, "item");
    }
  }

  public static final class LayoutIdLookup {
    public static final HashMap<String, Integer> INSTANCE = new HashMap<String, Integer>(2);

    static {
      INSTANCE.put("layout/collections_home_fragment_0", com.fenlerel.soldatra.R.layout.collections_home_fragment);
      INSTANCE.put("layout/collections_home_item_0", com.fenlerel.soldatra.R.layout.collections_home_item);
    }
  }
}
