/*
 * Builds a single-layout RecyclerView adapter from the list, layout id and bind lambda that the
 * Builder collects. Each row inflates layoutId into its parent without attaching it, and
 * onBindViewHolder only hands the row view and its item to the lambda. The list is fixed at build
 * time, because the adapter has no setter.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter that inflates one item layout per row and hands each row's view and data to the
 * bind function. Made through [Builder].
 */
class KotlinDataAdapter<T> private constructor(
    private val data: List<T>,
    private val layoutId: Int,
    private val bind: (itemView: View, itemData: T) -> Unit
) : RecyclerView.Adapter<KotlinDataAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bind(holder.itemView, data[position])
    }

    override fun getItemCount(): Int = data.size

    class Builder<T> {
        /**
         * Defaults: an empty list shows no rows, layoutId 0 must be replaced before any row is
         * created, and the default bind leaves rows as inflated.
         */
        private var data: List<T> = emptyList()
        private var layoutId = 0
        private var bind: (itemView: View, itemData: T) -> Unit = { _, _ -> }

        fun setData(data: List<T>): Builder<T> {
            this.data = data
            return this
        }

        fun setLayoutId(layoutId: Int): Builder<T> {
            this.layoutId = layoutId
            return this
        }

        fun bindView(bind: (itemView: View, itemData: T) -> Unit): Builder<T> {
            this.bind = bind
            return this
        }

        /**
         * Takes the values set so far; the Builder can be changed and built again for another
         * adapter.
         */
        fun build(): KotlinDataAdapter<T> = KotlinDataAdapter(data, layoutId, bind)
    }
}
