/*
 * Binds a list of Coupon objects into RecyclerView rows inflated from item_coupons_list, filling
 * in the discount, description, a name chosen by coupon type, and the end date. setItems replaces
 * the whole list and refreshes every row, and tapping a row's use view posts the integer 1 on the
 * default RxBus.
 */
package com.pelvetor.coupons.adapter

import com.pelvetor.zlibrary.ui.android.R
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus

import coupon.Coupon

class CouponsListAdapter : RecyclerView.Adapter<CouponsListAdapter.ViewHolder>() {

    /**
     * Stays null until setItems is given a list; a null list counts as zero rows.
     */
    private var items: List<Coupon>? = null


    /**
     * Looks up each row view once, when the holder is built; the !! makes a layout missing any of
     * these ids fail at this point.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val discountView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_discount)!!
        val descView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_desc)!!
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_name)!!
        val dateView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_date)!!
        val useView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_use)!!
        val countdownView: TextView = itemView.findViewById<TextView>(R.id.tv_coupon_countdown)!!
        val tagView: View = itemView.findViewById<View>(R.id.tag_expire)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coupons_list, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because rows are only bound while getItemCount is above zero, and that
        // needs a non-null list.
        val item = items!![position]
        holder.discountView.text = String.format("%d折", item.discount)
        holder.descView.text = item.coupon_desc
        // A type other than 1 or 2 sets no name text.
        when (item.type) {
            1 ->{
                //文档优惠券
                holder.nameView.text = "文档优惠券"
            }
            2->{
                //会员优惠券
                holder.nameView.text = "Plus会员优惠券"
            }
        }
        holder.dateView.text = String.format("有效期至%s", item.end_time)
        // The listener ignores the coupon and the position, so every row posts the same event.
        holder.useView.setOnClickListener {
            onUseClicked(it)
        }
    }

    /**
     * Passing null empties the list, since getItemCount then returns 0.
     */
    fun setItems(items: List<Coupon>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    companion object {
        private fun onUseClicked(view: View) {
            RxBus.get().post(1)
        }
    }
}
