package ch.belvavio.weatherlight.config.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.weatherlight.R

class LocationSearchAdapter : RecyclerView.Adapter<LocationSearchAdapter.SearchViewHolder>() {

    interface LocationSelectionListener {
        fun onLocationSelected(placePrediction: PlacePrediction)
    }

    private val dataset: ArrayList<PlacePrediction> = ArrayList()
    var locationSelectionListener: LocationSelectionListener? = null

    /**
     * Replaces the whole list rather than appending. The items are copied into dataset, so later
     * changes to the caller's list only show after another call. notifyDataSetChanged rebinds
     * every row.
     */
    fun setSearchResult(options: ArrayList<PlacePrediction>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        // create a new view
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_location_search, parent, false)

        val holder = SearchViewHolder(adapterLayout)
        // Bound once per holder, not in onBindViewHolder, so the position and listener are read at
        // click time. A recycled holder then reports its current item, and a null listener ignores
        // the click, as does a row with no position while the list is being replaced.
        holder.itemView.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                locationSelectionListener?.onLocationSelected(dataset[holder.adapterPosition])
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(dataset[position])
    }

    override fun getItemCount() = dataset.size

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val itemRoot: RelativeLayout = view.findViewById(R.id.itemRoot)
        private val tvPrimaryAddress: AppCompatTextView = view.findViewById(R.id.tvPrimaryAddress)
        private val tvSecondaryAddress: AppCompatTextView = view.findViewById(R.id.tvSecondaryAddress)

        fun bind(prediction: PlacePrediction) {
            tvPrimaryAddress.text = prediction.primaryAddress
            // Drops the last comma-separated segment: "Zurich, ZH, Switzerland" shows as "Zurich,
            // ZH". Text with no comma is kept whole.
            tvSecondaryAddress.text = prediction.secondaryAddress.substringBeforeLast(",")
        }
    }

}
