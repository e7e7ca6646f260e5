/*
 * Shows the seed list as selectable rows, each with a 1-based number, the seed bytes read as UTF-8
 * text, and a radio button mirroring the model's selected flag. Row taps and radio taps both
 * report a select, and the edit button reports an edit; both go to the one listener set by the
 * owner, which decides what changes. The adapter keeps the list it is given by reference, so the
 * owner can change those models in place and then call notifyDataSetChanged to redraw.
 */
package prirovo.page.secret.test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvebex.trime.R

class SeedAdapter(context: Context) : RecyclerView.Adapter<SeedAdapter.SeedViewHolder>() {
    private var seeds: MutableList<SeedModel> = mutableListOf()
    private var listener: SeedActionListener? = null
    /**
     * Stores the caller's list itself rather than a copy, then redraws every row.
     */
    fun setSeeds(seeds: MutableList<SeedModel>) {
        this.seeds = seeds
        notifyDataSetChanged()
    }

    fun setListener(listener: SeedActionListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: SeedViewHolder, position: Int) {
        val model: SeedModel = seeds[position]
        // no is zero-based, so a model with no 0 shows as 1.
        holder.nameView.text = "编号：" + (model.no + 1)
        holder.seedView.text = "种子：" + model.seed.toString(
            Charsets.UTF_8
        )
        holder.radioButton.isChecked = model.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeedViewHolder {
        val layoutInflater = LayoutInflater.from(parent.getContext())
        val view = layoutInflater.inflate(R.layout.item_seed_select, parent, false)
        return SeedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return seeds.size
    }


    inner class SeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = itemView.findViewById(R.id.rbSelect)
        val nameView: TextView = itemView.findViewById(R.id.tvName)
        val seedView: TextView = itemView.findViewById(R.id.tvSeed)
        private val editButton: Button = itemView.findViewById(R.id.btnEdit)

        init {
            // Tapping anywhere on the row selects it, the same as tapping the radio button.
            itemView.setOnClickListener {
                notifySelected()
            }
            radioButton.setOnClickListener {
                notifySelected()
            }
            editButton.setOnClickListener {
                val pos = adapterPosition
                listener?.onEdit(pos, seeds[pos])
            }
        }

        private fun notifySelected() {
            val pos = adapterPosition
            // No position until the list is laid out again after a change.
            if (pos == RecyclerView.NO_POSITION) {
                return
            }
            val model = seeds.get(pos)
            listener?.onSelect(pos, model)
        }
    }
}
