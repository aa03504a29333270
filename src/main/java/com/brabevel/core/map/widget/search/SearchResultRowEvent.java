package com.brabevel.core.map.widget.search;

/**
 * What a tap on a search result row asks for.
 */
public enum SearchResultRowEvent {
    /**
     * The only event, so every tap asks to show the row's POI.
     */
    SHOW_POI
}
