/*
 * Shows each custom action as a row with themed text and an icon, and reports a tap on a row to
 * the given listener. The theme is read from the view model's current state each time a row is
 * bound. Rows are created and bound through the fault-tolerant adapter base.
 */
package com.dorvomex.sdk.llprivate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

/**
 * Lists the venue's custom actions (a search or the food ordering button) under the empty search
 * field; a tap hands the action to the listener.
 */
internal class CustomActionsAdapter(
    private val llViewModel: LLViewModel,
    private val onCustomActionClickListener: OnCustomActionClickListener
) : LLFaultTolerantRecyclerViewAdapter<CustomActionsAdapter.CustomActionViewHolder, CustomAction>() {

    // Receives the CustomAction of the row that was tapped.
    interface OnCustomActionClickListener {
        fun onCustomActionClick(customAction: CustomAction)
    }

    // The two views are looked up once, when the holder is made, and reused on every bind.
    inner class CustomActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llCustomActionImageView: ImageView = itemView.findViewById(R.id.llCustomActionImageView)
        private val llCustomActionTextView: TextView = itemView.findViewById(R.id.llCustomActionTextView)

        fun onBind(customAction: CustomAction) {
            // Requires llState to hold a value with a theme; if either is null, the double-bang
            // throws.
            val llUITheme = llViewModel.llState.value!!.llUITheme!!
            llCustomActionTextView.text = customAction.name
            applyLLUIThemeToTextView(llUITheme.h2Regular, llUITheme.globalPrimaryText, llCustomActionTextView)
            // The icon is a drawable named in the custom actions file; its colour is the action's own.
            val iconResourceId = getResourceIdentifier(itemView.context, customAction.icon, "drawable")
            // A result of 0 is taken to mean there is no such drawable, and setting the image is
            // skipped.
            if (iconResourceId != 0) {
                llCustomActionImageView.setImageResource(iconResourceId)
            }
            // The colour comes from the action's normalColor even when no icon was found.
            applyLLUIThemeToImageView(customAction.normalColor, llCustomActionImageView)
            applyLLUIThemeSelectorToRecyclerViewRowViewBackground(llUITheme, itemView)
            // The listener is set again on every bind, so a reused row reports the action it now
            // shows.
            itemView.setOnClickListener(LLFaultTolerantClickListener {
                onCustomActionClickListener.onCustomActionClick(customAction)
            })
        }
    }

    override fun llFaultTolerantOnBindViewHolder(holder: CustomActionViewHolder, i: Int) {
        // dataItems comes from the adapter base, and i is the adapter position of the row.
        holder.onBind(dataItems[i])
    }

    // The row is inflated against the parent for its layout params but not attached, because the
    // RecyclerView adds rows itself.
    override fun llFaultTolerantOnCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CustomActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ll_custom_action_row, parent, false))
}
