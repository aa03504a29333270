package com.dorvomex.sdk.llprivate

import android.graphics.Bitmap

import com.dorvomex.sdk.llpublic.LLVenueFiles

/**
 * Closed set of state changes: a `when` over an LLAction with no `else` branch must name every
 * subclass, so adding one here makes each such `when` fail to compile until it is handled.
 */
internal sealed class LLAction {

    // Venue Data
    data class SetVenueData(val venueIDToLoad: String, val venueFiles: LLVenueFiles, val venue: Venue) : LLAction()

    data class SetMapboxStylingAndThemeRules(val mapboxStyleJSON: String,
                                             val mapBoxLayerPropertySelectionRules: Map<String, Set<MapboxLayerPropertySelectionRule>>,
                                             val mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>) : LLAction()
    data class SetMapboxSpriteSheetIsAvailableOnDisk(val mapboxSpriteSheetIsAvailableOnDisk: Boolean) : LLAction()
    data class SetMapboxFeatureCollectionForBackground(val mapboxFeatureCollectionForBackground: String) : LLAction()
    data class SetMapboxFeatureCollectionForLevel(val level: Level, val mapboxFeatureCollectionForLevel : String) : LLAction()
    data class SetCategoryToBitmap(val categoryToBitmap: Map<String, Bitmap>) : LLAction()
    data class SetPOIs(val pois: List<POI>) : LLAction()
    /**
     * Two lookups over the same POIs: a keyword can map to many POIs, an ID to exactly one.
     */
    data class SetSearchIndices(val keywordIndex: Map<String, List<POI>>, val poiIDIndex: Map<String, POI>) : LLAction()
    data class SetNavGraph(val navNodes: List<NavNode>, val navEdges: List<NavEdge>) : LLAction()

}
