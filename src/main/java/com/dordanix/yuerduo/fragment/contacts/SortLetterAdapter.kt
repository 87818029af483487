package com.dordanix.yuerduo.fragment.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dordanix.yuerduo.R

/** A list sorted by sortLetters; the first row of each letter shows the letter above the name. */
abstract class SortLetterAdapter<T : Any>(private val context: Context, private var list: List<T>) : BaseAdapter() {

    abstract fun lettersOf(bean: T): String?
    abstract fun nameOf(bean: T): String?

    fun updateListView(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    private fun sectionOf(bean: T): Char = lettersOf(bean)?.firstOrNull()?.uppercaseChar() ?: '#'

    /** The first position whose letter is [section], or -1. */
    fun getPositionForSection(section: Char): Int = list.indexOfFirst { sectionOf(it) == section }

    override fun getCount() = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_approver_item, parent, false)
        val bean = list[position]
        val section = sectionOf(bean)
        val catalog = view.findViewById<TextView>(R.id.tv_catalog)
        catalog.visibility = if (getPositionForSection(section) == position) View.VISIBLE else View.GONE
        catalog.text = section.toString()
        view.findViewById<TextView>(R.id.tv_name).text = nameOf(bean)
        return view
    }
}
