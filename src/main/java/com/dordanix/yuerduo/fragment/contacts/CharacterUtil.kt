package com.dordanix.yuerduo.fragment.contacts

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/** Spells Chinese text in pinyin (pinyin4j); other characters are kept as they are. */
class CharacterUtil private constructor() {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /** The spelling of one character: its first pinyin reading, or the character itself. */
    private fun spell(c: Char): String =
        PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull() ?: c.toString()

    /** Full spelling ("zhangsan"), or only each character's first letter ("zs") when [initials] is true. */
    fun getStringSpelling(text: String?, initials: Boolean): String =
        (text ?: "").trim().map { spell(it) }.filter { it.isNotEmpty() }
            .joinToString("") { if (initials) it.substring(0, 1) else it }

    /** One spelling per character, so a filter can match from any character on. */
    fun getArray(text: String?): Array<String> = (text ?: "").map { spell(it) }.toTypedArray()

    companion object {
        private val single by lazy { CharacterUtil() }

        @JvmStatic
        fun getInstance(): CharacterUtil = single
    }
}
