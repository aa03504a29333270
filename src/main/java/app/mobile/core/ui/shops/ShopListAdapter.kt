/*
 * Shows each string of items as one row, setting the row's hoursRow text to the string at that
 * position. The row count is the list size, so an empty list shows no rows.
 */
package app.mobile.core.ui.shops

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.minelio.custmobile.R

/** One row per opening-hours entry on the shop details screen. */
class ShopListAdapter(private val items: List<String>, private val context: Context?) :
    RecyclerView.Adapter<ShopListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.hoursRow)
    }

    /**
     * Uses the given context, or the parent's when it is null. The row is not attached here
     * because RecyclerView attaches rows itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_shop_hours, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = items[position]
    }

    override fun getItemCount(): Int = items.size
}
