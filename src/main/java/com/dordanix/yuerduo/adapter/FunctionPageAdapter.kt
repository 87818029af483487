/*
 * Shows FunctionBean entries as list rows and opens FunctionsActivity for the tapped one. Binding
 * sets the title and icon, hides the red_dot marker and stores the bean in the row's tag. The
 * click listener attached when the holder is created reads that tag, so it uses whichever item is
 * bound at tap time. The bean goes to the target screen as a Serializable extra under the key
 * "function".
 */
package com.dordanix.yuerduo.adapter

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.FunctionsActivity
import com.dordanix.yuerduo.bean.FunctionBean
import com.norbsoft.typefacehelper.TypefaceHelper
import java.io.Serializable
import org.jetbrains.anko.onClick

class FunctionPageAdapter : RecyclerView.Adapter<FunctionPageAdapter.MyViewHolder>() {

    /**
     * Its read-only type means callers change the rows by assigning a whole new list, not by
     * editing this one.
     */
    var dataList: List<FunctionBean> = mutableListOf()
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val functionBean = dataList[position]
        var view = holder.itemView
        (view.findViewById(R.id.tv_title) as TextView).text = functionBean.funcTitle

        // Unlike the grid adapter, this binds the icon for every item and does not check iconName
        // for null.
        functionBean.bindImageView(view.findViewById(R.id.functionImage) as ImageView)
        view.tag = functionBean
        // The dot is hidden on every bind, so a recycled row never keeps a dot from the item it
        // showed before.
        view.findViewById<View>(R.id.red_dot).visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder? {

        var inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_function, parent, false)
        TypefaceHelper.typeface(inflate)
        return MyViewHolder(inflate)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val functionBean = itemView.tag as FunctionBean
                val context = itemView.context
                val intentFlag = Intent(context, FunctionsActivity::class.java)
                // The cast selects the Serializable putExtra overload. It throws at tap time if
                // FunctionBean is not Serializable.
                intentFlag.putExtra("function",functionBean as Serializable)
                context.startActivity(intentFlag)
            }
        }

    }

}
