/*
 * Shows one selected shop's details, read from a view model shared with the host activity. Each
 * optional section (image, phone, website, description, hours) is shown only when its value is
 * present and not empty. onCreateView must run before onViewCreated, because it sets the view
 * model and binding that onViewCreated reads. The toolbar's locate button hands the record to a
 * nested listener, which logs an analytics event and opens the map screen.
 */
package com.minelio.custmobile.ui.shops

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import app.mobile.core.databinding.FragmentShopDetailsBinding
import app.mobile.core.ui.shops.PoiRecord
import app.mobile.core.ui.shops.ShopListAdapter
import app.mobile.core.ui.shops.ShopViewModel

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.minelio.custmobile.R

import java.util.ArrayList
import java.util.Locale
import java.util.function.Predicate

class ShopDetailsFragment() : Fragment() {

      /**
       * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has
       * no view.
       */
      var binding: FragmentShopDetailsBinding? = null
      private lateinit var viewModel: ShopViewModel

      private lateinit var firebaseAnalytics: FirebaseAnalytics

      override fun onCreateView(
              inflater: LayoutInflater, container: ViewGroup?,
              savedInstanceState: Bundle?
      ): View {
            // The view model is scoped to the activity, so this screen reads the record that
            // another screen of the same activity stored. It throws when the fragment is not
            // attached.
            viewModel = activity?.let { ViewModelProvider(it).get(ShopViewModel::class.java) }
                    ?: throw Exception("Activity is null")
            firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

            binding = FragmentShopDetailsBinding.inflate(inflater, container, false)
            return binding!!.root
      }

      override fun onDestroyView() {
            super.onDestroyView()
            binding = null
      }

      override fun onDestroy() {
            super.onDestroy()
            // Clears the selected record when the fragment goes away for good, so the details
            // screen can only be filled from a record that is set again before it is opened anew.
            if (::viewModel.isInitialized && activity?.isChangingConfigurations != true) {
                  viewModel.poiRecord = null
            }
      }

      override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // With no record, the layout stays as inflated and no toolbar listeners are attached,
            // so the back arrow and locate button do nothing here.
            val poiRecord = viewModel.poiRecord
            if (poiRecord != null) {

                  val fragmentBinding = binding
                  //updating Image View
                  if (poiRecord.poiData.imageURLs.isNotEmpty()) {
                      // Only the first URL is loaded, and the image view becomes visible once the
                      // load is requested.
                      Glide.with(this).load(poiRecord.poiData.imageURLs[0]).into((fragmentBinding as FragmentShopDetailsBinding).shopDetailsImageView)
                      fragmentBinding.shopDetailsImageView.visibility = VISIBLE
                  }
                  //updating Shop details
                  (fragmentBinding as FragmentShopDetailsBinding).detailsName.text = poiRecord.poiData.name
                  // The level text is the enum's ordinal, so the first declared level shows as
                  // "Level 0".
                  fragmentBinding.levelInfo.text = "Level ${poiRecord.poiData.level.ordinal}"
                  fragmentBinding.locationInfo.text = poiRecord.location

                  // Phone and website share the storeInformation section, so either value alone is
                  // enough to make it visible.
                  poiRecord.poiData.phone?.let {
                      if (it.isNotEmpty()) {
                          fragmentBinding.storeInformation.visibility = VISIBLE
                          fragmentBinding.phoneNumber.text = it
                          fragmentBinding.phoneNumber.visibility = VISIBLE
                      }
                  }
                    poiRecord.poiData.url?.let {
                      if (it.isNotEmpty()){
                          fragmentBinding.storeInformation.visibility =  VISIBLE
                          fragmentBinding.websiteUrl.text = it
                        fragmentBinding.websiteUrl.visibility = VISIBLE
                      }
                  }
                   poiRecord.poiData.description?.let {
                      if (it.isNotEmpty()){
                          fragmentBinding.descriptionDetails.text = it
                        fragmentBinding.descriptionDetails.visibility = VISIBLE
                      }
                  }
                  poiRecord.poiData.hours?.let {
                          val itemsList = ArrayList<String>()
                          // If the hours text is "[Mon 9-5;Tue 9-5]", this gives " Mon 9-5" and
                          // "Tue 9-5". The opening bracket becomes a space and the closing one is
                          // dropped. An empty "[]" yields a single " " entry, which removeIf then
                          // deletes, leaving an empty list.
                          itemsList.addAll(
                              it.toString().replace("[", " ").replace("]", "").split(";").toTypedArray()
                          )

                          // Predicate matching entries that are just a single space
                          val blankEntryPredicate = Predicate { obj: String -> obj == " " }

                          // Use removeIf() with the predicate
                          itemsList.removeIf(blankEntryPredicate)

                          // The hours list gets a fresh vertical layout manager and adapter every
                          // time the view is created.
                          fragmentBinding.operatingHours.layoutManager = LinearLayoutManager(context)
                          val itemListAdapter = itemsList?.let { ShopListAdapter(it, context) }

                          fragmentBinding.operatingHours.adapter = itemListAdapter
                          fragmentBinding.hours.visibility = VISIBLE
                          fragmentBinding.operatingHours.visibility = VISIBLE
                  }


                  //Toolbar binding
                  fragmentBinding.toolbarView.title.setText(R.string.store_information)
                  // The back arrow pops this screen off the navigation stack.
                  fragmentBinding.toolbarView.toolbar.setNavigationOnClickListener() {
                      findNavController().navigateUp()
                  }

                  //Locate button on toolbar
                  fragmentBinding.toolbarView.locateButton.visibility = VISIBLE
                  // The listener holds the record and this fragment directly, so it reads the
                  // record captured when the view was built, not the view model's current value.
                  fragmentBinding.toolbarView.locateButton.setOnClickListener(LocateClickListener(poiRecord,this))

            }

      }

    /**
     * Logs which shop was located, then navigates to the maps destination.
     */
    class LocateClickListener(val poiRecord: PoiRecord,val fragment: ShopDetailsFragment): View.OnClickListener{

        override fun onClick(v: View) {
            // The category is compared without regard to case. Any value other than "relax" or
            // "eat" falls back to the shop title.
            val categoryTitle = when  {
                poiRecord.poiData.category.equals("relax", ignoreCase = true) -> fragment.getString(R.string.title_relax)
                poiRecord.poiData.category.equals("eat", ignoreCase = true) -> fragment.getString(R.string.title_dine)
                else -> fragment.getString(R.string.title_shop)
            }

            // The selected airport code is read from a private preferences file whose name comes
            // from a string resource.
            val preference = fragment?.context?.getSharedPreferences(fragment.getString(R.string.airport_preference),Context.MODE_PRIVATE)
            preference?.let {
                // If no airport is stored, "iad" is used, and it is logged uppercased as "IAD".
                val value = preference.getString(
                    fragment.getString(R.string.airport),
                    "iad"
                )
                // The location detail joins name, category title, level ordinal and location, e.g.
                // "Cafe, Category: Dine, Location: Level 1, Gate B".
                fragment.firebaseAnalytics.logEvent("locate_button_tapped_in_shops_screen", bundleOf(
                        "selected_airport" to value!!.uppercase(Locale.getDefault()),
                        "screen_name" to fragment.getString(R.string.title_shops),
                        "location_details" to
                                "${poiRecord.poiData.name}, " +
                                "Category: ${categoryTitle}, " +
                                "Location: Level ${poiRecord.poiData.level.ordinal}, ${poiRecord.location}"))
            }

            // Navigation runs whether or not the analytics event was logged.
            fragment.findNavController().navigate(
            R.id.action_shopDetailsFragment_to_navigation_maps,
                Bundle().apply {
                    // The map screen gets the shop by its "argument"; a null id throws here
                    // before navigating.
                    putString("argument", poiRecord.poiData.id!!)
                }
            )
        }
    }
}
