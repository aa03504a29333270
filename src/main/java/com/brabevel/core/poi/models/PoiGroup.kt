package com.brabevel.core.poi.models

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.util.JniAccess

/**
 * POIs shown as one search result row.
 */
@JniAccess
data class PoiGroup(val poiList: List<Poi>, val description: String)
