/*
 * Search input and result-row callbacks; both default to no-ops, so implementers override only
 * what they need.
 */
package com.brabevel.core.map.widget.search;

import com.brabevel.core.poi.models.PoiContainer;

public interface PTRSearchFragmentListener {
   default void onSearchInput(String searchQuery) {
   }

   default void onSearchRowEvent(PTRSearchFragment fragment, PoiContainer poiContainer, SearchResultRowEvent event) {
   }

}
