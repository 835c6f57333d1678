/*
 * Feeds a list of Config rows into a RecyclerView. Each row is shown either as a header with only
 * a title or as an item row with an optional colored icon, a title and a subtitle. The view type
 * is the layout resource id itself, so onCreateViewHolder inflates it directly and picks the
 * holder class from it. Callers replace the whole list through setConfigOptions or a single row
 * through updatePosition. Clicks on enabled item rows go to itemClickListener, and clicks on
 * disabled ones only show a toast.
 */
package ch.belvavio.weatherlight.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.weatherlight.R
import ch.belvavio.weatherlight.widget.CircledImageView

class ConfigAdapter(
) : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {
    /**
     * The adapter's own list. setConfigOptions copies the caller's entries into it, so adding to
     * or removing from the caller's list later does not change the rows shown.
     */
    private val dataset = ArrayList<Config>()
    /**
     * When this is null, clicks on enabled items are dropped. It is read only at click time, so it
     * may be assigned after the list is set.
     */
    var itemClickListener: ItemClickListener<Config>? = null

    /**
     * Clears and refills the list in place, then redraws every row. An empty list leaves the
     * adapter with no rows.
     */
    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    /**
     * position must be an existing index, because ArrayList.set throws IndexOutOfBoundsException
     * otherwise. Only that one row is rebound.
     */
    fun updatePosition(position: Int, config: Config) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = dataset.size

    /**
     * Any type other than TYPE_ITEM, TYPE_HEADER included, is drawn as a header. Returning the
     * layout id as the view type lets onCreateViewHolder inflate without a lookup table.
     */
    override fun getItemViewType(position: Int) = when(dataset[position].type) {
        TYPE_ITEM -> R.layout.item_config
        else -> R.layout.item_config_header
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ConfigHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return if (viewType == R.layout.item_config_header) {
            TitleViewHolder(view)
        } else {
            val configHolder = ConfigViewHolder(view)
            // The listener is set once per holder and reads the row through adapterPosition at
            // click time, so it follows whatever row the holder is bound to. A row with no position
            // while the list is being replaced ignores the click.
            configHolder.itemLayout.setOnClickListener {
                if (configHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val data = dataset[configHolder.adapterPosition]
                if (data.type == TYPE_ITEM) {
                    if (data.enabled) {
                        itemClickListener?.onItemClick(configHolder.adapterPosition, data)
                    } else {
                        // Disabled items never reach itemClickListener; the user only sees this
                        // toast.
                        RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                    }
                }
            }
            configHolder
        }
    }

    override fun onBindViewHolder(
        holder: ConfigHolder,
        position: Int
    ) {
        // Holders are reused across rows, so bind has to set every view it touches on both
        // branches. ConfigViewHolder does this for visibility and colors.
        holder.bind(dataset[position])
    }

    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)

        /**
         * bgColor, imageId and imageTint are resource ids, with 0 meaning absent. For example, a
         * bgColor of 0 hides the icon whatever imageId is, while a nonzero bgColor with imageId 0
         * shows an empty colored circle.
         */
        override fun bind(config: Config) {
            if (config.bgColor != 0) {
                iconView.visibility = View.VISIBLE
                iconView.setCircleColor(titleView.context.getColor(config.bgColor))
                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(itemView.context.getColor(config.imageTint))
                } else {
                    // Clearing the drawable stops a recycled holder from showing the previous
                    // row's icon.
                    iconView.setImageDrawable(null)
                }
            } else {
                iconView.visibility = View.GONE
            }
            titleView.text = config.title
            if (config.subtitle != null) {
                subtitleView.text = config.subtitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            // Disabled rows are greyed in both lines, matching the toast branch in the click
            // listener.
            titleView.setTextColor(if (config.enabled) {
                Color.WHITE
            } else {
                Color.GRAY
            })

            subtitleView.setTextColor(if (config.enabled) {
                Color.WHITE
            } else {
                Color.GRAY
            })
        }
    }

    /**
     * Sets only the title. The trailing headers built in ConfigUtil have an empty title and show
     * as blank rows.
     */
    inner class TitleViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)

        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    /**
     * position is the adapter position at the moment of the click.
     */
    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }
}
