package com.brabevel.core.map.widget.search;

import com.brabevel.core.poi.models.PoiContainer;

/**
 * Receives raw query text and actions on individual result rows from a search fragment.
 */
public interface PTRSearchFragmentListener {
   void onSearchInput(String searchQuery);

   void onSearchRowEvent(PTRSearchFragment fragment, PoiContainer poiContainer, SearchResultRowEvent event);

   // Default implementations, which do nothing
   public static final class DefaultImpls {
      public static void onSearchInput(PTRSearchFragmentListener instance, String searchQuery) {
      }

      public static void onSearchRowEvent(PTRSearchFragmentListener instance, PTRSearchFragment fragment, PoiContainer poiContainer, SearchResultRowEvent event) {
      }
   }
}
