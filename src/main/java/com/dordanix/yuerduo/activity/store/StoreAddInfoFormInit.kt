/*
 * Fills the store-info form with its rows in a fixed order: text inputs, picker rows that open
 * selection screens for a result, a camera row and a notes field. Each row's view is stored in a
 * matching field on the activity, so the activity can read or update it later. Owner rows and the
 * verify-code row appear only under conditions on the activity's settings and channelData, and the
 * map row only when isPerfect is 1. Request codes from constants on StoreAddInfoActivity let the
 * activity tell the returned results apart.
 */
package com.dordanix.yuerduo.activity.store

import android.content.Intent
import android.graphics.Color
import android.text.InputType
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

internal class StoreAddInfoFormInit(
        private val context: AnkoContext<StoreAddInfoActivity>,
        private val ui: StoreAddInfoActivity.TestActivityUI
) : Function1<_LinearLayout, Unit> {
  override fun invoke(receiver: _LinearLayout): Unit {

                val bill:_LinearLayout =receiver
                // Each billInput call takes a title, a hint, a null, a flag and a string key; the
                // trailing block runs with the created input view as receiver and the row as it,
                // so the view can be saved on the activity and colored.
                bill.billInput("渠道全称","请输入渠道全称(必填)",null,true,"fullCompanyName"){ it -> val view = this;
                    ui.getActivity().tvFullCompanyName=view
                    view.textColor= Color.parseColor("#333333")
                    view.hintTextColor= Color.parseColor("#999999")
                    // titleView can be null, so the title color is set only when the row has one.
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                bill.billInput("渠道简称","请输入渠道简称(必填)",null,true,"companyName"){ it -> val view = this;
                    ui.getActivity().tvCompanyName=view
                    view.textColor= Color.parseColor("#333333")
                    view.hintTextColor= Color.parseColor("#999999")
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                // Owner name and owner phone rows are added only when the activity's
                // isNeedStoreOwnerInfo is true.
                if(ui.getActivity().isNeedStoreOwnerInfo){
                    bill.billInput("店主姓名","请输入店主姓名(必填)",null,true,"storeOwner"){ it -> val view = this;
                        ui.getActivity().tvStoreOwner=view
                        view.textColor= Color.parseColor("#333333")
                        view.hintTextColor= Color.parseColor("#999999")
                        it.titleView?.textColor=Color.parseColor("#333333")
                    }
                    // This block ignores the row parameter, so this row's title keeps its default
                    // color, unlike the rows above.
                    bill.billInput("注册号码","请输入店主的手机号码(必填)",null,true,"storeOwnerPhone"){ val view = this;
                        ui.getActivity().tvStoreOwnerPhone=view
                        view.inputType= InputType.TYPE_CLASS_PHONE
                        view.textColor=Color.parseColor("#333333")
                        view.hintTextColor=Color.parseColor("#999999")
                    }

                    // A null channelData fails the isPerfect test, so no row is added; a null
                    // activation counts as not 1. For example, isPerfect 1 with activation 0 or
                    // null adds the verify-code row.
                    if(ui.getActivity().channelData?.isPerfect==1 && ui.getActivity().channelData?.activation!=1){
                        // billVerifyCode is called inside ui.run because it needs the UI as its
                        // receiver.
                        ui.run { bill.billVerifyCode() }
                    }
                }
                bill.billInput("联  系  人","请输入联系人(必填)",null,true,"contactsName"){ it -> val view = this;
                    ui.getActivity().tvContactsName=view
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                bill.billInput("手机号码","请输入手机号码",null,true,"contactsPhone"){ val view = this;
                    ui.getActivity().tvContactsPhone=view
                    view.inputType= InputType.TYPE_CLASS_PHONE
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                }
                bill.billInput("固定电话","请输入固话号码",null,true,"localNumber"){ val view = this;
                    ui.getActivity().tvLocalNumber=view
                    view.inputType= InputType.TYPE_CLASS_PHONE
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                }
                // Picker rows launch a selection screen for a result and pass the stored selection
                // id, or an empty string when none is stored; the type picker also sends style as
                // a string. The trailing block saves the created view in the matching activity
                // field.
                bill.billJump("渠道类型","请选择渠道类型(必填)",null, null, onClick = {
                    ui.getActivity().startActivityForResult(Intent(ui.getActivity(),StoreTypeAddInfoActivity::class.java).putExtra("selectId", ui.getActivity().typeSelectId ?: "").putExtra("style", ui.getActivity().style.toString()), StoreAddInfoActivity.CHANNEL_TYPE)
                }) { ui.getActivity().tvType = this }
                bill.billJump("渠道分组","请选择渠道分组",null, null, onClick = {
                    ui.getActivity().startActivityForResult(Intent(ui.getActivity(),StoreGroupActivity::class.java).putExtra("selectId", ui.getActivity().groupSelectId ?: ""), StoreAddInfoActivity.CHANNEL_GROUP)
                }) { ui.getActivity().tvGroup = this }
                bill.billJump("渠道属性","请选择渠道属性",null, null, onClick = {
                    ui.getActivity().startActivityForResult(Intent(ui.getActivity(),StoreAttributeActivity::class.java).putExtra("selectId", ui.getActivity().attrSelectId ?: ""), StoreAddInfoActivity.CHANNEL_ATTR)
                }) { ui.getActivity().tvAttr = this }
                bill.billJump("渠道系统","请选择渠道系统",null, null, onClick = {
                    ui.getActivity().startActivityForResult(Intent(ui.getActivity(),StoreSystemActivity::class.java).putExtra("selectId", ui.getActivity().systemSelectId ?: ""), StoreAddInfoActivity.CHANNEL_SYSTEM)
                }) { ui.getActivity().tvSystem = this }

                // The location row gets no onClick here, unlike the other picker rows; only its
                // view and colors are set.
                bill.billJump("所  在  地","请选择所在地(必填)",null, null){ it -> val view = this;
                    ui.getActivity().tvLocation=view
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                bill.billInput("地        址","请输入地址(必填)",null,true,"address"){ it -> val view = this;
                    ui.getActivity().tvAddress=view
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                // The map row is added only when isPerfect is 1; it passes the activity's current
                // lat and lon as extras.
                if(ui.getActivity().channelData?.isPerfect==1) {
                    bill.billJump("地图标记","请地图标记地址(必填)",null, null, onClick = {
                        ui.getActivity().startActivityForResult(Intent(ui.getActivity(), MarkAddressDetailActivity::class.java).putExtra("lat", ui.getActivity().lat).putExtra("lon", ui.getActivity().lon), StoreAddInfoActivity.TYPE_AMAP)
                    }) { ui.getActivity().tvMap = this }
                }
                // The area picker sends no selection id, unlike the type, group, attribute and
                // system pickers.
                bill.billJump("业务区域","请选择区域(必填)",null, null, onClick = {
                    ui.getActivity().startActivityForResult(Intent(ui.getActivity(), StoreAreaActivity::class.java), StoreAddInfoActivity.TYPE_SALES_AREA)
                }) { ui.getActivity().tvArea = this }
                // The camera view is stored as the activity's camera, and its title gets the same
                // dark color as the text rows.
                bill.billCamera("门头照片",false,"img"){ it -> val cameraView = this;
                    ui.getActivity().camera= cameraView
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
                // The notes row is the only input given false as its fourth argument; every other
                // billInput call here passes true.
                bill.billInput("备        注","请输入备注",null,false,"bak"){ it -> val view = this;
                    ui.getActivity().tvBak=view
                    view.textColor=Color.parseColor("#333333")
                    view.hintTextColor=Color.parseColor("#999999")
                    it.titleView?.textColor=Color.parseColor("#333333")
                }
            }
}
