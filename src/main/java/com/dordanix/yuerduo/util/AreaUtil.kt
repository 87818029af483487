package com.dordanix.yuerduo.util

import android.content.Context

// The bundled region data: the province/city/district list (assets/area.csv: id,parentId,depth,name)
// and the traditional-to-simplified character table (assets/ft2jt.txt: traditional line, simplified line).
object AreaUtil {
    class AreaNode(val areaId: Int, val areaParentId: Int, val areaDeep: Int, val areaName: String?) {
        // the pickers show an item by its text
        override fun toString() = areaName ?: ""
    }

    /** complex[i] is the traditional form of simple[i]. */
    class Character(val complex: String, val simple: String)

    /** All regions, depth 1 province, 2 city, 3 district, each linked to its parent by areaParentId. */
    fun getAreaList(ctx: Context): List<AreaNode> = ctx.assets.open("area.csv").bufferedReader().useLines { lines ->
        lines.filter { it.isNotBlank() }.map {
            val f = it.split(",")
            AreaNode(f[0].toInt(), f[1].toInt(), f[2].toInt(), f[3])
        }.toList()
    }

    fun convert(ctx: Context): Character {
        val lines = ctx.assets.open("ft2jt.txt").bufferedReader().use { it.readLines() }
        return Character(lines[0], lines[1])
    }
}
