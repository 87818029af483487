/*
 * Builds the rows of the store-add form inside a linear layout, in display order, with titles
 * prefixed "渠道" when the activity's style is 1 and "客户" otherwise. Each row's setup block mostly
 * stores its created view on the activity, for example tvFullCompanyName or camera, and applies
 * the form's text, hint and title colours, so activity code can read those fields only after this
 * runs. Owner rows and the verify-code row depend on activity flags read once while building, so
 * later flag changes do not add or remove rows.
 */
package com.dordanix.yuerduo.activity.store

import android.graphics.Color
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

internal class CreateViewFormLambda(private val context: AnkoContext<StoreAddActivity>,private val ui: StoreAddActivity.TestActivityUI) : Function1<_LinearLayout, Unit> {
    override fun invoke(it: _LinearLayout) {
        // The bill-code row is built with the activity as receiver and always comes first.
        ui.activity.run { it.billCode() }
        var txt = "客户"
        // With style 1 the titles become, for example, "渠道全称" and "渠道类型"; any other style keeps
        // "客户".
        if (ui.activity.style == 1) {
            txt = "渠道"
        }
        // The key names the field for this input; several rows below, such as the registered
        // phone, get no stored view or colours.
        it.billInput(title = txt + "全称", hint = "请输入全称(必填)", key = "fullCompanyName")
                { billLayoutTemp -> val view = this;
                    ui.activity.tvFullCompanyName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billInput(title = txt + "简称", hint = "请输入简称(必填)", key = "companyName")
                { billLayoutTemp -> val view = this;
                    ui.activity.tvCompanyName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        // Owner name and registered phone rows appear only when both conditions hold.
        if (ui.activity.isNeedStoreOwnerInfo && ui.activity.style == 1) {
            it.billInput(title = "店主姓名", hint = "请输入店主姓名(必填)", key = "storeOwner")
                    { billLayoutTemp -> val view = this;
                        ui.activity.tvStoreOwner = view
                        view.textColor = Color.parseColor("#333333")
                        view.hintTextColor = Color.parseColor("#999999")
                        billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                    }
            it.billInput(title = "注册号码", hint = "请输入店主的手机号码(必填)", key = "storeOwnerPhone")
            { billLayoutTemp -> val view = this; }
            // The verify code line is only needed while the channel is not activated
            if (ui.activity.channelData?.activation != 1) {
                ui.run { it.billVerifyCode() }
            }
        }

        it.billInput(title = "联  系  人", hint = "请输入联系人(必填)", key = "contactsName")
                { billLayoutTemp -> val view = this;
                    ui.activity.tvContactsName = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billInput(title = "手机号码", hint = "请输入手机号码", key = "contactsPhone")
        { billLayoutTemp -> val view = this; }
        it.billInput(title = "固定电话", hint = "请输入固话号码", key = "localNumber")
        { billLayoutTemp -> val view = this; }
        // These four selection rows get no setup, so nothing on the activity refers to them.
        it.billJump(title = txt + "类型", hint = "请选择类型(必填)") { billLayout -> val view = this; }
        it.billJump(title = txt + "分组", hint = "请选择分组") { billLayout -> val view = this; }
        it.billJump(title = txt + "属性", hint = "请选择属性") { billLayout -> val view = this; }
        it.billJump(title = txt + "系统", hint = "请选择系统") { billLayout -> val view = this; }
        // The location row is the only selection row kept on the activity, as tvLocation.
        it.billJump(title = "所  在  地", hint = "请选择所在地(必填)") { billLayout -> val view = this;
            ui.activity.tvLocation = view
            view.textColor = Color.parseColor("#333333")
            view.hintTextColor = Color.parseColor("#999999")
            billLayout.titleView?.textColor = Color.parseColor("#333333")
        }
        it.billInput(title = "地        址", hint = "请输入地址(必填)", key = "address")
                { billLayoutTemp -> val view = this;
                    ui.activity.tvAddress = view
                    view.textColor = Color.parseColor("#333333")
                    view.hintTextColor = Color.parseColor("#999999")
                    billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")
                }
        it.billJump(title = "地图标记", hint = "请地图标记地址(必填)") { billLayout -> val view = this; }
        // The photo row's view is kept as activity.camera; only its title is recoloured.
        it.billCamera(title = "门头照片", key = "img")
        { billLayoutTemp -> val view = this;
            ui.activity.camera = view
            billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")

        }
        it.billInput(title = "备        注", hint = "请输入备注", key = "bak")
        { billLayoutTemp -> val view = this;
            ui.activity.tvBak = view
            view.textColor = Color.parseColor("#333333")
            view.hintTextColor = Color.parseColor("#999999")
            billLayoutTemp.titleView?.textColor = Color.parseColor("#333333")

        }
    }
}
