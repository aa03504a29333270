package com.brabevel.core.poi.models

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.util.JniAccess

/**
 * POIs as the POI manager hands them out: the flat list and the same POIs in named groups.
 */
@JniAccess
class PoiContainer(val poiList: List<Poi>, val poiGroupList: List<PoiGroup>) {

    /**
     * One POI makes a group of one, and a missing description becomes an empty group name.
     */
    constructor(poi: Poi) : this(listOf(poi), listOf(PoiGroup(listOf(poi), poi.description ?: "")))
}
