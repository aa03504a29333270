/*
 * Lists search results in a RecyclerView, one row per PoiGroup, drawn from the group's first POI
 * and diffed by PoiDiffCallback. Item ids come from that POI's id, and a tapped row hands the same
 * first POI, wrapped in a PoiContainer, to the listener as SHOW_POI. Each view holder keeps the
 * list it was last bound to, which its click handler reads.
 */
package com.brabevel.core.map.widget.search

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.brabevel.core.R
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.util.inflate
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.poi.models.PoiGroup

class PoiSearchResultAdapter constructor(private val listener: SearchResultRowEventListener) :
    ListAdapter<PoiGroup, PoiSearchResultAdapter.PoiSummaryViewHolder>(PoiDiffCallback()) {

    init {
        // Must be set before the adapter gets observers; stable ids rely on getItemId below giving
        // one id per group.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val poi = getItem(position)
        // Hash of the first POI's id; a group with no POIs hashes null, which gives 0.
        return poi.poiList.firstOrNull()?.id.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: PoiSummaryViewHolder, position: Int) {
        holder.bind(getItem(position).poiList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiSummaryViewHolder =
        PoiSummaryViewHolder(parent.inflate(R.layout.item_poi_summary))

    inner class PoiSummaryViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

        private val poiNameTextView: TextView = view.findViewById(R.id.poiNameTextView)
        private val poiLocationTextView: TextView = view.findViewById(R.id.poiLocationTextView)
        private val poiDescriptionTextView: TextView =
            view.findViewById(R.id.poiDescriptionTextView)
        private val poiImageView: ImageView = view.findViewById(R.id.poiImageView)
        var currentPoiGroupList: List<Poi>? = null

        init {
            view.setOnClickListener {
                // A row bound to an empty list, or not yet bound, ignores clicks.
                currentPoiGroupList?.firstOrNull()?.also {
                    listener.onSearchResultRowEvent(PoiContainer(it), SearchResultRowEvent.SHOW_POI)
                }
            }
        }

        fun bind(poiList: List<Poi>) {
            currentPoiGroupList = poiList
            // An empty group keeps whatever text and image the recycled views showed before.
            if (poiList.isEmpty()) {
                return
            }
            val poi = poiList.first()
            itemView.contentDescription = poi.id
            if (TextUtils.isEmpty(poi.description)) {
                poiDescriptionTextView.visibility = View.GONE
            } else {
                poiDescriptionTextView.visibility = View.VISIBLE
                poiDescriptionTextView.text = poi.description
            }
            poiNameTextView.text = poi.name
            // Null titles print as text, so a facility titled A with no level shows A-null.
            poiLocationTextView.text = "${poi.facility?.title}-${poi.level?.title}"
            poiImageView.setImageResource(poi.defaultPoiImage)
        }
    }
}
