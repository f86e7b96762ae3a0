/*
 * Feeds a spinner three fixed sort choices, each pairing a display name with a sortOrder code from
 * 1 to 3. It inflates item_spinner rows and puts the name in their text view.
 */
package com.pelvetor.coupons.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.media.R

class CouponsSpinnerAdapter : BaseAdapter() {

    val list = listOf(
        SpinnerItem("快过期优先", 1),
        SpinnerItem("新到优先", 2),
        SpinnerItem("折扣大到小", 3)
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Each call inflates a new row from the parent's context, so parent must not be null.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_spinner, parent, false)
        view.findViewById<TextView>(R.id.text)!!.text = list[position].name
        return view
    }

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    /**
     * The position doubles as the id, which stays stable because the list never changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    class SpinnerItem(var name: String, var sortOrder: Int)
}
