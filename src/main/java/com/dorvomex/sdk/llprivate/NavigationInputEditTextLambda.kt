/*
 * Reacts to text changes in the origin or destination field. Non-blank text in a visible field
 * records which field is being filled and dispatches a proximity search built from the query, the
 * map's current center and rendered ordinal. Blank or null text clears the no-results state and
 * hides suggestions. Recent searches are re-evaluated after every change.
 */
package com.dorvomex.sdk.llprivate

import android.text.Editable
import android.view.View
import android.widget.EditText

class NavigationInputEditTextLambda(private val editTextView: EditText,
                                    private val fragment: NavigationInputFragment) : Function1<Editable?, Unit> {
    override fun invoke(text: Editable?) {
        // A hidden field with non-blank text matches neither branch, so only the recent-searches
        // check runs.
        if (editTextView.visibility == View.VISIBLE && text != null && text.isNotBlank()) {
            // Remember which location field is being populated
            fragment.navigationInputViewModel.setLocationFieldToPopulate(
                when (editTextView) {
                    fragment.llOriginEditTextView -> LocationFieldToPopulate.Origin.INSTANCE
                    fragment.llDestinationEditTextView -> LocationFieldToPopulate.Destination.INSTANCE
                    else -> throw IllegalStateException("TextWatcher attached to |$editTextView|")
                }
            )

            val query = ProximitySearchQuery(
                text.toString(),
                fragment.llViewModel.mapboxCenter,
                fragment.llViewModel.renderedOrdinal,
                false,
                locale(fragment.requireContext())
            )
            fragment.llViewModel.dispatchAction(LLAction.ProximitySearchStart(
                query
            ))
        } else if (text == null || text.isBlank()) {
            fragment.updateNoResultsFound(false)
            fragment.hideSuggestedLocationsRecyclerView()
        }
        fragment.maybeShowRecentSearches()
    }
}
