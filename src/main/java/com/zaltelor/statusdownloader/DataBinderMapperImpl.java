package com.zaltelor.statusdownloader;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Assigns the two layouts the ids 1 and 2; the list returned by collectDependencies() holds one further mapper from
 * the base adapters library.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.layout_drawer, 1);
    layoutIds.put(R.layout.nav_header_main, 2);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /** Neither layout has a binding class, so no view gets a binder. */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /** Maps a root view's tag, "layout/<name>_0", to the layout's id, or 0. */
  @Override
  public int getLayoutId(String tag) {
    if ("layout/layout_drawer_0".equals(tag)) {
      return R.layout.layout_drawer;
    }
    if ("layout/nav_header_main_0".equals(tag)) {
      return R.layout.nav_header_main;
    }
    return 0;
  }

  /** Only the id 0, "_all", is known. */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
