package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

/**
 * Rows are added to the LinearLayout in call order, so moving a call moves that row on screen.
 */
internal class CreateViewFormLambda(private val context: AnkoContext<StoreAddActivity>,private val ui: StoreAddActivity.TestActivityUI) : Function1<_LinearLayout, Unit> {
    override fun invoke(it: _LinearLayout) {
        // billCode is resolved inside the activity's scope, so it must be called within
        // ui.activity.run.
        ui.activity.run { it.billCode() }
        // The prefix defaults to "客户" and becomes "渠道" only for style 1. It heads the full name,
        // short name and the type, group, property and system pickers.
        var txt = "客户"
        if (ui.activity.style == 1) {
            txt = "渠道"
        }
        // Text rows whose views are kept on the activity share one palette: #333333 for text and
        // title, #999999 for hint.
        it.billInput(hint = txt + "全称", label = "请输入全称(必填)", isNeed = true, paramKey = "fullCompanyName")
                { view, billLayoutTemp ->
                    ui.activity.tvFullCompanyName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billInput(hint = txt + "简称", label = "请输入简称(必填)", isNeed = true, paramKey = "companyName")
                { view, billLayoutTemp ->
                    ui.activity.tvCompanyName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        // The owner name, owner phone and verify code rows appear only when owner info is required
        // and style is 1.
        if (ui.activity.isNeedStoreOwnerInfo && ui.activity.style == 1) {
            it.billInput(hint = "店主姓名", label = "请输入店主姓名(必填)", isNeed = true, paramKey = "storeOwner")
                    { view, billLayoutTemp ->
                        ui.activity.tvStoreOwner = view
                        view.textColor = Color.parseColor("#333333")
                        view.hintTextColor = Color.parseColor("#999999")
                        billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                    }
            it.billInput(hint = "注册号码", label = "请输入店主的手机号码(必填)", isNeed = true, paramKey = "storeOwnerPhone")
            { view, billLayoutTemp -> }
            // The verify code line is only needed while the channel is not activated
            if (ui.activity.channelData?.activation != 1) {
                // A null channelData also counts as not activated, so the row is shown.
                // billVerifyCode is reached through ui.run, in the UI class's scope.
                ui.run { it.billVerifyCode() }
            }
        }

        it.billInput(hint = "联  系  人", label = "请输入联系人(必填)", isNeed = true, paramKey = "contactsName")
                { view, billLayoutTemp ->
                    ui.activity.tvContactsName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billInput(hint = "手机号码", label = "请输入手机号码", isNeed = true, paramKey = "contactsPhone")
        { view, billLayoutTemp -> }
        it.billInput(hint = "固定电话", label = "请输入固话号码", isNeed = true, paramKey = "localNumber")
        { view, billLayoutTemp -> }
        it.billJump(hint = txt + "类型", label = "请选择类型(必填)") { view, billLayout -> }
        it.billJump(hint = txt + "分组", label = "请选择分组") { view, billLayout -> }
        it.billJump(hint = txt + "属性", label = "请选择属性") { view, billLayout -> }
        it.billJump(hint = txt + "系统", label = "请选择系统") { view, billLayout -> }
        // The location picker keeps its view on the activity and gets the same palette as the text
        // rows.
        it.billJump(hint = "所  在  地", label = "请选择所在地(必填)") { view, billLayout ->
            ui.activity.tvLocation = view
            view.textColor = Color.parseColor("#333333")
            view.hintTextColor = Color.parseColor("#999999")
            billLayout.titleView?.textColor = Color.parseColor("#333333")
        }
        it.billInput(hint = "地        址", label = "请输入地址(必填)", isNeed = true, paramKey = "address")
                { view, billLayoutTemp ->
                    ui.activity.tvAddress = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billJump(hint = "地图标记", label = "请地图标记地址(必填)") { view, billLayout -> }
        // The photo row keeps its view on the activity; only its title is recoloured.
        it.billCamera(hint = "门头照片", paramKey = "img")
        { view, billLayoutTemp ->
            ui.activity.camera = view
            billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")

        }
        it.billInput(hint = "备        注", label = "请输入备注", isNeed = false, paramKey = "bak")
        { view, billLayoutTemp ->
            ui.activity.tvBak = view
            view.textColor = Color.parseColor("#333333")
            view.hintTextColor = Color.parseColor("#999999")
            billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")

        }
    }
}
