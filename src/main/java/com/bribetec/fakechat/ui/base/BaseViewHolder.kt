/*
 * View holder base whose subclasses fill their row from an adapter position.
 */
package com.bribetec.fakechat.ui.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun onBind(position: Int)
}
