package com.zaltelor.statusdownloader;

import android.util.SparseIntArray;

import androidx.databinding.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Assigns the two layouts the ids 1 and 2; the list returned by a() holds one further mapper from
 * the base adapters library.
 */
public class DataBinderMapperImpl extends d_2 {
  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.layout_drawer, 1);
    layoutIds.put(R.layout.nav_header_main, 2);
  }

  @Override
  public List<d_2> a() {
    ArrayList<d_2> result = new ArrayList<d_2>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
