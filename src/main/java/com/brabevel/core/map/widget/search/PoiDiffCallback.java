/*
 * DiffUtil callback comparing PoiGroup items by equals for both identity and contents.
 */
package com.brabevel.core.map.widget.search;

import androidx.recyclerview.widget.DiffUtil;

import com.brabevel.core.poi.models.PoiGroup;

import kotlin.jvm.internal.Intrinsics;

public final class PoiDiffCallback extends DiffUtil.ItemCallback<PoiGroup> {
   @Override
   public boolean areItemsTheSame(PoiGroup oldItem, PoiGroup newItem) {
      // Null-safe equals, so a changed group counts as a different item, not an updated one.
      return Intrinsics.areEqual(oldItem, newItem);
   }

   @Override
   public boolean areContentsTheSame(PoiGroup oldItem, PoiGroup newItem) {
      return Intrinsics.areEqual(oldItem, newItem);
   }
}
