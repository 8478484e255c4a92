/*
 * Base RecyclerView adapter that owns a mutable item list and sends the matching change
 * notifications whenever items are added or removed. Binding is delegated to BaseViewHolder.onBind
 * with only the position, so a subclass's holder must look up its own item.
 */
package com.bribetec.fakechat.ui.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T>  : RecyclerView.Adapter<BaseViewHolder>() {
    var items: MutableList<T> = ArrayList()
        protected set

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.onBind(position)

    override fun getItemCount(): Int = items.size

    /**
     * positionStart is read before addAll, so the inserted range begins at the old size; for
     * example, 3 existing items plus 2 new ones gives notifyItemRangeInserted(3, 2).
     */
    fun addItems(items: List<T>) {
        val positionStart = itemCount
        this.items.addAll(items)
        notifyItemRangeInserted(positionStart, items.size)
    }


    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }
    /**
     * If the item is absent, indexOf gives -1 and nothing is removed, but notifyDataSetChanged
     * still redraws the full list.
     */
    fun removeItem(item: T) {
        val index = items.indexOf(item)
        removeItem(index)
        notifyDataSetChanged()

    }
}
