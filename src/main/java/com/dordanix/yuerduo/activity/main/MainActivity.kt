package com.dordanix.yuerduo.activity.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionPageAdapter
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.service.AutoLocationReportService
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen: the top-level functions in a grid; each opens through FunctionsActivity.
 */
class MainActivity : BaseActivity() {
    private val adapter = FunctionPageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val topBar = TopBar(window.decorView)
        topBar.topBar_title.text = getString(R.string.app_name)
        topBar.bt_back.visibility = View.GONE
        topBar.right_button.visibility = View.GONE
        topBar.contactsRadioGroup.visibility = View.GONE
        rv_functions.layoutManager = GridLayoutManager(this, 3)
        adapter.dataList = getData()
        rv_functions.adapter = adapter
        EventBus.getDefault().register(this)
        startService(Intent(this, AutoLocationReportService::class.java).setAction(AutoLocationReportService.ACTION_SEND_LOC))
    }

    /** The top-level functions, three to a row. */
    fun getData(): ArrayList<FunctionBean> {
        val beanlist = ArrayList<FunctionBean>()
        beanlist.add(FunctionBean("31", "我的订单", """{"title":"我的订单"}""", "MyOrder", "wddd"))
        beanlist.add(FunctionBean("32", "订单列表", """{"title":"我的订单"}""", "MyOrderListV2", "ddlb"))
        beanlist.add(FunctionBean("33", "新增特价单", "{}", "AddSpecialOrder", "xztjd"))
        beanlist.add(FunctionBean("34", "销售单查询", "{}", "SalesOrderQuery", "xsdcx"))
        beanlist.add(FunctionBean("35", "批量审核", "{}", "OrderExamine", "plsh"))
        beanlist.add(FunctionBean("36", "合单审核发货", "{}", "MergeDelivery", "hdshfh"))
        beanlist.add(FunctionBean("1", "门店巡检", """{"title":"门店巡检"}""", "MyVisit", "jhbf"))
        beanlist.add(FunctionBean("2", "设施巡检", """{"title":"设施巡检","type":"jzjl","roleType":"2"}""", "FacilityInspectionList", "sjbf"))
        beanlist.add(FunctionBean("3", "养护审核", """{"title":"养护审核"}""", "CuringApprove", "bfls"))
        beanlist.add(FunctionBean("4", "我的考勤", "", "SignIndex", "wdkq"))
        beanlist.add(FunctionBean("5", "选择审批对象", """{"instructionType":"1","passPowerType":"1"}""", "ActorTreeUseContact", "xzspr"))
        beanlist.add(FunctionBean("6", "企业云库", """{"title":"企业云库"}""", "CloudDisk", "qyyk"))
        beanlist.add(FunctionBean("7", "阅读情况", """{"noticeId":1}""", "ChannelNoticeRead", "ydqk"))
        beanlist.add(FunctionBean("8", "提货码", "", "LadingCodeUse", "thm"))
        beanlist.add(FunctionBean("9", "补货需求", "{}", "Restock", "bhxq"))
        beanlist.add(FunctionBean("10", "我的钱包", """{"title":"我的钱包"}""", "MyPrepayments", "wdqb"))
        beanlist.add(FunctionBean("11", "我的应交款", """{"title":"我的应交款"}""", "MyReceivables", "wdyjk"))
        beanlist.add(FunctionBean("12", "设施采集", "{}", "FacilityCollect", "sscj"))
        beanlist.add(FunctionBean("13", "送货", """{"title":"送货"}""", "DeliveryIndex", "fhgl"))
        beanlist.add(FunctionBean("14", "新增换货单", """{"type":"0","title":"新增换货单"}""", "ChangeGoodsAdd", "xzhhd"))
        beanlist.add(FunctionBean("15", "新增退货单", """{"type":"1","title":"新增退货单"}""", "ChangeGoodsAdd", "xzthd"))
        beanlist.add(FunctionBean("16", "我的换货单", """{"title":"我的换货单"}""", "ChangeGoodsList", "wdhhd"))
        beanlist.add(FunctionBean("17", "我的退货单", """{"title":"我的退货单"}""", "ReturnGoodsList", "wdthd"))
        beanlist.add(FunctionBean("18", "可售需求", """{"title":"可售需求"}""", "AvailableSale", "ksxq"))
        beanlist.add(FunctionBean("19", "我的白条", """{"title":"我的白条"}""", "MyWhiteStrips", "wdbt"))
        beanlist.add(FunctionBean("20", "送货单认领", """{"title":"送货单认领"}""", "DeliveryClaim", "shdrl"))
        beanlist.add(FunctionBean("21", "我的发货单", "{}", "DealerSendOrder", "wdfhd"))
        beanlist.add(FunctionBean("22", "我的退库单", "{}", "DealerReturnStorage", "wdtkd"))
        beanlist.add(FunctionBean("23", "派单", "{}", "DispatchOrder", "pd"))
        beanlist.add(FunctionBean("24", "合单发货", "{}", "DealerCombinedOrder", "hdfh"))
        beanlist.add(FunctionBean("25", "代收货款", "{}", "DealerCollectsPayment", "dshk"))
        beanlist.add(FunctionBean("40", "信息反馈", """{"title":"信息反馈"}""", "InfoFeedbackAdd", "xxfk"))
        beanlist.add(FunctionBean("41", "我的反馈", """{"title":"我的反馈"}""", "InfoFeedbackList", "wdfk"))
        beanlist.add(FunctionBean("42", "反馈管理", """{"title":"反馈管理"}""", "InfoFeedbackManage", "fkgl"))
        beanlist.add(FunctionBean("43", "工作上报", """{"title":"工作上报"}""", "WorkReportAdd", "gzsb"))
        beanlist.add(FunctionBean("44", "我的上报", """{"title":"我的上报"}""", "WorkReportList", "wdsb"))
        beanlist.add(FunctionBean("45", "工作管理", """{"title":"工作管理"}""", "WorkReportManage", "gzgl"))
        beanlist.add(FunctionBean("46", "我的报损单", """{"title":"我的报损单"}""", "ReportDamage", "bsd"))
        beanlist.add(FunctionBean("47", "报损单审核", """{"title":"报损单审核"}""", "ReportDamageManage", "bssh"))
        beanlist.add(FunctionBean("48", "我的调货单", """{"title":"我的调货单"}""", "TransferOrder", "dhd"))
        beanlist.add(FunctionBean("49", "调货单审核", """{"title":"调货单审核"}""", "TransferCheck", "dhsh"))
        beanlist.add(FunctionBean("50", "应收款", """{"title":"应收款"}""", "Receivables", "ysk"))
        beanlist.add(FunctionBean("51", "客户预存款", """{}""", "CustomerDeposit", "khyck"))
        beanlist.add(FunctionBean("52", "缺陷上报", """{"title":"缺陷上报"}""", "DefectReport", "qxsb"))
        beanlist.add(FunctionBean("53", "消缺上报", """{"title":"消缺上报"}""", "DefectRepair", "xqsb"))
        beanlist.add(FunctionBean("54", "设施巡检首页", """{"title":"设施巡检"}""", "InspectIndex", "ssxj"))
        beanlist.add(FunctionBean("55", "线路巡检", """{"title":"线路巡检"}""", "InspectLineIndex", "xlxj"))
        beanlist.add(FunctionBean("56", "巡检定位", """{"title":"巡检定位"}""", "InspectMap", "xjdw"))
        beanlist.add(FunctionBean("57", "巡检里程", """{"title":"巡检里程"}""", "InspectMileage", "xjlc"))
        beanlist.add(FunctionBean("58", "自由巡检", """{"title":"自由巡检"}""", "InspectMileageRandom", "zyxj"))
        beanlist.add(FunctionBean("59", "商品采集", """{"type":"1"}""", "CommodityCollect", "spcj"))
        beanlist.add(FunctionBean("60", "销量采集", """{"type":"2"}""", "CommodityCollect", "xlcj"))
        beanlist.add(FunctionBean("61", "渠道完善", """{}""", "PleteChannel", "qdws"))
        beanlist.add(FunctionBean("70", "我的任务", "{}", "MyTask", "wdrw"))
        beanlist.add(FunctionBean("71", "营业额统计", "{}", "SumOfBusiness", "yyetj"))
        beanlist.add(FunctionBean("72", "订单统计", "{}", "OrderStatistics", "ddtj"))
        beanlist.add(FunctionBean("73", "商品销售明细", "{}", "ProductSalesDetails", "spxsmx"))
        beanlist.add(FunctionBean("74", "报表查询", "{}", "SalesReportQuery", "bbcx"))
        beanlist.add(FunctionBean("80", "我的车销", """{"title":"车销"}""", "MyCarSale", "cx"))
        beanlist.add(FunctionBean("81", "提货申请", """{"title":"提货申请"}""", "LadingApplication", "thsq"))
        beanlist.add(FunctionBean("82", "我的意向单", """{}""", "MyIntentionalOrder", "yxd"))
        beanlist.add(FunctionBean("83", "销量上报", """{}""", "SalesReport", "xlsb"))
        beanlist.add(FunctionBean("84", "盘点上报", """{}""", "InventoryReport", "pdsb"))
        beanlist.add(FunctionBean("85", "数据采集", """{"type":"1"}""", "DataCollection", "sjcj"))
        beanlist.add(FunctionBean("93", "销量数据采集", """{"type":"2"}""", "DataCollection", "xlsjcj"))
        beanlist.add(FunctionBean("94", "库存数据采集", """{"type":"3"}""", "DataCollection", "kcsjcj"))
        beanlist.add(FunctionBean("86", "我的库存", """{"title":"我的库存"}""", "Stock", "wdkc"))
        beanlist.add(FunctionBean("87", "收款", """{"title":"收款"}""", "CollectOnDelivery", "sk"))
        beanlist.add(FunctionBean("88", "检查上报", """{"title":"检查上报"}""", "CheckReport", "jcsb"))
        beanlist.add(FunctionBean("89", "无感拜访", """{"title":"无感拜访"}""", "ChannelAutoVisit", "wgbf"))
        beanlist.add(FunctionBean("90", "脱区预警", "{}", "outAreaRecord", "tqyj"))
        beanlist.add(FunctionBean("91", "位置上报", "{}", "UploadLocation", "wzsb"))
        beanlist.add(FunctionBean("92", "轨迹回放", "{}", "TrackPlayBack", "gjhf"))
        return beanlist
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshNumberEvent) {
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
