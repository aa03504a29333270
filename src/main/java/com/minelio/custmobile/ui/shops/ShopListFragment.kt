/*
 * Lists the shops of the airport saved in preferences, taken from the venue-map SDK's POI list. A
 * tap stores the shop in the activity-scoped ShopViewModel and navigates to its details.
 */
package com.minelio.custmobile.ui.shops

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.mobile.core.ui.shops.PoiRecord
import app.mobile.core.ui.shops.ShopViewModel
import com.dorvomex.sdk.llpublic.LLOnGetPOIListCallback
import com.dorvomex.sdk.llpublic.LLPOI
import com.dorvomex.sdk.llpublic.LLPOIDatabase
import com.minelio.custmobile.R

/**
 * The shops tab: the selected airport's shops from the venue-map SDK. A tap puts the shop into
 * the activity-scoped ShopViewModel and opens its details.
 */
class ShopListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_shop_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Uses the airport code saved under the airport key, or the default code when none is
        // saved.
        val airport = requireContext().getSharedPreferences(getString(R.string.airport_preference), Context.MODE_PRIVATE)
            .getString(getString(R.string.airport), "iad")!!
        LLPOIDatabase().getPOIList(airport, object : LLOnGetPOIListCallback {
            override fun successCallback(poiList: List<LLPOI>) {
                // Any category beginning with "shop" counts, so "shopping" would match too;
                // sorting by name fixes the order the rows and the click positions share.
                val shops = poiList.filter { it.category.startsWith("shop") }.sortedBy { it.name }
                val list = view.findViewById<ListView>(R.id.shopList)
                // The adapter shows names in the same order as shops, so a row's position indexes
                // straight back into shops.
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, shops.map { it.name })
                list.setOnItemClickListener { _, _, position, _ ->
                    val shop = shops[position]
                    // Stored on the activity-scoped ViewModel so the details screen in the same
                    // activity can read it, with the level name taken now.
                    ViewModelProvider(requireActivity()).get(ShopViewModel::class.java).poiRecord =
                        PoiRecord(shop, shop.level.name)
                    findNavController().navigate(R.id.action_navigation_shops_to_shopDetailsFragment)
                }
            }

            override fun failureCallback(throwable: Throwable) {
                // A failure is only logged, and the list stays empty.
                Log.d("ShopListFragment", "Shops not available", throwable)
            }
        })
    }
}
