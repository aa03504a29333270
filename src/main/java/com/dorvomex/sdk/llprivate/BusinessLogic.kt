package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

typealias CriteriaFnDef = (MutableMap.MutableEntry<String, CacheValueWrapper>) -> Boolean

internal typealias DispatchFunction = (String) -> Unit

internal val keyNav: (String) -> String = { venueID ->
    "nav-${venueID}"
}

internal val keyPOIs: (String) -> String = { venueID ->
    "pois-3.0-${venueID}"
}

internal val keyVenueData: (String) -> String = { venueID ->
    "venueData-${venueID}"
}

/**
 * The base map entry is keyed by the bare venue ID.
 */
internal val isKeyBaseMap: (String, String) -> Boolean = { key, venueID ->
    venueID == key
}

internal val isKeyNav: (String, String) -> Boolean = { key, venueID ->
    keyNav(venueID) == key
}

internal val isKeyPOIs: (String, String) -> Boolean = { key, venueID ->
    keyPOIs(venueID) == key
}

/**
 * Matches any key prefixed by the venue ID and a dash, so it also matches keyNav-style keys only
 * if they begin with the venue ID.
 */
internal val isKeyStructureAndLevelMap: (String, String) -> Boolean = { key, venueID ->
    key.startsWith(venueID + "-")
}

internal val isKeyStyle: (String, String) -> Boolean = { key, _ ->
    "style" == key
}

internal val isKeyTheme: (String, String) -> Boolean = { key, _ ->
    "theme" == key
}

internal val isKeyVenueData: (String, String) -> Boolean = { key, venueID ->
    keyVenueData(venueID) == key
}

// Returns a function that calls destinationFunction with its argument once waitMs has passed
// without a newer call.
fun <T> debounceFunctionFactory(
    waitMs: Long,
    coroutineScope: CoroutineScope,
    destinationFunction: (T) -> Unit,
): (T) -> Unit {
    var debounceJob: Job? = null
    // The job is held in this closure, so each returned function debounces on its own; a new call
    // cancels the pending one, and only the last argument in a burst is delivered.
    return { param: T ->
        debounceJob?.cancel()
        debounceJob = coroutineScope.launch {
            // delay is cancellable, so a cancelled job never reaches destinationFunction.
            delay(waitMs)
            destinationFunction(param)
        }
    }
}
