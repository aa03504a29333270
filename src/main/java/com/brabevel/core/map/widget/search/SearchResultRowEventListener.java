/*
 * Single-method callback receiving a result row's PoiContainer and the SearchResultRowEvent it
 * raised.
 */
package com.brabevel.core.map.widget.search;

import com.brabevel.core.poi.models.PoiContainer;

@FunctionalInterface
public interface SearchResultRowEventListener {
    void onSearchResultRowEvent(PoiContainer poiContainer, SearchResultRowEvent event);
}
