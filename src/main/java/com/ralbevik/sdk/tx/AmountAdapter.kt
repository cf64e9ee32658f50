/*
 * Lists amount options in a RecyclerView and keeps at most one of them selected, tracked by the
 * index mSelected. A row click, select(), or setData() changes the selection, passes the chosen
 * item to the itemSelected callback, and redraws every row. Each row shows its requiredAmount
 * through the formatter set with setFormatter, or through a string resource if none is set. When
 * new data arrives, setData picks a default selection itself.
 */
package com.ralbevik.sdk.tx

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralbevik.sdk.R

import unnamed.AmountFormatter

import x1.AmountItem

class AmountAdapter(private val context: Context, private val itemSelected: (AmountItem) -> Unit) : RecyclerView.Adapter<AmountAdapter.AmountHolder>() {
    private var mFormatter: ((amount: Int) -> String)? = null
    private val mData = ArrayList<AmountItem>()
    /**
     * -1 means nothing is selected; refresh and select also treat any index outside the list as no
     * selection.
     */
    private var mSelected: Int = -1

    fun clearSelected() {
        mSelected = -1
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: AmountHolder, position: Int) {
        val item = mData[position]
        // The row's selected state comes from the index, so every rebind moves the highlight to
        // the current selection.
        holder.root.isSelected = mSelected == position
        if (item.requiredAmount > 0) {
            // A formatter set by setFormatter takes priority; otherwise resource W is formatted
            // with requiredAmount.
            holder.leftCount.text = mFormatter?.invoke(item.requiredAmount) ?: context.getString(R.string.W, item.requiredAmount)
            holder.leftCount.setBackgroundResource(R.drawable.y)
        } else {
            holder.leftCount.setText(R.string.x)
            holder.leftCount.setBackgroundResource(R.drawable.z)
        }
        holder.amount.text = "${AmountFormatter.format(item.amount)}\u5143"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountHolder {
        return AmountHolder(LayoutInflater.from(context).inflate(R.layout.s, parent, false))
    }

    fun refresh() {
        // Re-sends the current selection to the callback without redrawing, and does nothing after
        // clearSelected or when the index is past the end of the list.
        if (mSelected < 0 || mSelected >= mData.size) {
            return
        }
        itemSelected(mData[mSelected])
    }

    fun select(index: Int) {
        // An invalid index is ignored, and the existing selection and callback are left untouched.
        if (mData.isEmpty() || index < 0 || index >= mData.size) {
            return
        }
        val item = mData[index]
        mSelected = index
        itemSelected(item)
        notifyDataSetChanged()
    }

    fun setData(list: List<AmountItem>?): AmountItem? {
        mData.clear()
        mData.addAll(list ?: emptyList())
        var selectedItem: AmountItem? = null
        if (mData.isNotEmpty()) {
            // Example: requiredAmount values [0, 5, 3] select index 1; if every value is 0 or
            // below, index 0 is used.
            selectedItem = mData.firstOrNull { it.requiredAmount > 0 }
            if (selectedItem == null) {
                selectedItem = mData[0]
            }

            mSelected = mData.indexOf(selectedItem)

            itemSelected(selectedItem)
        }

        // On a null or empty list mSelected keeps its old value and the callback is not called;
        // the range checks in refresh and select keep that stale index from being used.
        notifyDataSetChanged()

        return selectedItem
    }

    fun setFormatter(f: (Int) -> String) {
        mFormatter = f
    }

    inner class AmountHolder constructor(val root: View) : RecyclerView.ViewHolder(root) {
        val leftCount = root.findViewById<TextView>(R.id.G)
        val amount = root.findViewById<TextView>(R.id.m)

        init {
            root.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is negative when the holder has no current position, such as
                // during a layout change, so the click is dropped.
                if (position < 0) {
                    return@setOnClickListener
                }
                val item = mData[position]
                mSelected = position

                itemSelected(item)

                notifyDataSetChanged()
            }
        }

    }

}
