package com.dordanix.yuerduo.bean

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.Toast
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.LadingCodeUseActivity
import com.dordanix.yuerduo.activity.ask.ActorTreeUseContactActivity
import com.dordanix.yuerduo.activity.channel.ChannelNoticeReadActivity
import com.dordanix.yuerduo.activity.cloudDisk.CloudDiskListActivity
import com.dordanix.yuerduo.activity.dealerOrder.DealerCollectsPaymentListActivity
import com.dordanix.yuerduo.activity.dealerOrder.DealerCombinedOrderAddActivity
import com.dordanix.yuerduo.activity.dealerOrder.DealerReturnStorageListActivity
import com.dordanix.yuerduo.activity.dealerOrder.DealerSendOrderListActivity
import com.dordanix.yuerduo.activity.dealerOrder.DispatchOrderActivity
import com.dordanix.yuerduo.activity.facility.FacilityTypeListActivity
import com.dordanix.yuerduo.activity.order.DeliveryChangeGoodsAddActivity
import com.dordanix.yuerduo.activity.order.DeliveryMultiSelectActivity
import com.dordanix.yuerduo.activity.order.MyOrderAddActivity
import com.dordanix.yuerduo.activity.order.MyOrderIndexActivity
import com.dordanix.yuerduo.activity.order.MyOrderListActivity
import com.dordanix.yuerduo.activity.order.MySpecialOrderAddActivity
import com.dordanix.yuerduo.activity.order.OrderManagerMultiSelectActivity
import com.dordanix.yuerduo.activity.order.SalesOrderListActivity
import com.dordanix.yuerduo.activity.order.DeliveryChangeGoodsListActivity
import com.dordanix.yuerduo.activity.order.DeliveryIndexActivity
import com.dordanix.yuerduo.activity.order.DeliveryOrderClaimListActivity
import com.dordanix.yuerduo.activity.order.DeliveryOrderClaimMultiSelectActivity
import com.dordanix.yuerduo.activity.order.DeliveryOrderListActivity
import com.dordanix.yuerduo.activity.order.DeliveryReturnGoodsListActivity
import com.dordanix.yuerduo.activity.order.MyAvailableSaleListActivity
import com.dordanix.yuerduo.activity.order.MyNeedListActivity
import com.dordanix.yuerduo.activity.order.MyWhiteStripsListActivity
import com.dordanix.yuerduo.activity.facility.PleteInfoListActivity
import com.dordanix.yuerduo.activity.prepayments.MyPrepaymentsListActivity
import com.dordanix.yuerduo.activity.prepayments.MyReceivablesListActivity
import com.dordanix.yuerduo.activity.restock.RestockActivity
import com.dordanix.yuerduo.activity.sign.SignIndexActivity
import com.dordanix.yuerduo.activity.sign.month.ScheduleMonthActivity
import com.dordanix.yuerduo.activity.visit.CuringApproveListActivity
import com.dordanix.yuerduo.activity.visit.FacilityInspectionListActivity
import com.dordanix.yuerduo.activity.visit.MyVisitIndexActivity
import com.dordanix.yuerduo.activity.visit.VisitCustomerListActivity
import com.dordanix.yuerduo.activity.visit.VisitRecordListActivity
import com.dordanix.yuerduo.activity.visit.VisitTemporaryListActivityNew
import com.google.gson.JsonParser
import java.io.Serializable

/**
 * A menu entry: title, params JSON (desc, passed as string extras), function name (className)
 * routed to its activity through [routes], and icon drawable name (moduleCode).
 */
class FunctionBean(
    var id: String = "",
    var funcTitle: String = "",
    var desc: String? = null,
    className: String? = null,
    moduleCode: String? = null
) : Serializable {
    var funcName: String? = className
    var iconName: String? = moduleCode

    fun bindImageView(imageView: ImageView) {
        val ctx = imageView.context
        val resId = if (iconName.isNullOrEmpty()) 0 else ctx.resources.getIdentifier(iconName, "drawable", ctx.packageName)
        imageView.setImageResource(if (resId != 0) resId else R.drawable.ic_function_default)
    }

    fun startActivity(ctx: Context) {
        val cls = routes[funcName ?: ""]
        if (cls == null) {
            Toast.makeText(ctx, "暂未开放", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(ctx, cls)
        if (!desc.isNullOrBlank()) {
            for ((key, value) in JsonParser.parseString(desc).asJsonObject.entrySet()) {
                if (value.isJsonPrimitive) intent.putExtra(key, value.asString)
            }
        }
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    companion object {
        /** funcName → activity of each function the menus name. */
        val routes = hashMapOf<String, Class<out Activity>>(
                "MyVisit" to MyVisitIndexActivity::class.java,
                "VisitCustmer" to VisitCustomerListActivity::class.java,
                "VisitRecord" to VisitRecordListActivity::class.java,
                "VisitRandomCustNew" to VisitTemporaryListActivityNew::class.java,
                "FacilityInspectionList" to FacilityInspectionListActivity::class.java,
                "CuringApprove" to CuringApproveListActivity::class.java,
                "SignIndex" to SignIndexActivity::class.java,
                "MySchedule" to ScheduleMonthActivity::class.java,
                "ActorTreeUseContact" to ActorTreeUseContactActivity::class.java,
                "CloudDisk" to CloudDiskListActivity::class.java,
                "ChannelNoticeRead" to ChannelNoticeReadActivity::class.java,
                "LadingCodeUse" to LadingCodeUseActivity::class.java,
                "Restock" to RestockActivity::class.java,
                "MyPrepayments" to MyPrepaymentsListActivity::class.java,
                "MyReceivables" to MyReceivablesListActivity::class.java,
                "FacilityCollect" to FacilityTypeListActivity::class.java,
                "FacilityPleteInfo" to PleteInfoListActivity::class.java,
                "DeliveryIndex" to DeliveryIndexActivity::class.java,
                "MyDelivery" to DeliveryOrderListActivity::class.java,
                "GrabOrderMuit" to DeliveryOrderClaimMultiSelectActivity::class.java,
                "MyNeed" to MyNeedListActivity::class.java,
                "ChangeGoodsAdd" to DeliveryChangeGoodsAddActivity::class.java,
                "ChangeGoodsList" to DeliveryChangeGoodsListActivity::class.java,
                "ReturnGoodsList" to DeliveryReturnGoodsListActivity::class.java,
                "AvailableSale" to MyAvailableSaleListActivity::class.java,
                "MyWhiteStrips" to MyWhiteStripsListActivity::class.java,
                "DeliveryClaim" to DeliveryOrderClaimListActivity::class.java,
                "DealerSendOrder" to DealerSendOrderListActivity::class.java,
                "DealerReturnStorage" to DealerReturnStorageListActivity::class.java,
                "DispatchOrder" to DispatchOrderActivity::class.java,
                "DealerCombinedOrder" to DealerCombinedOrderAddActivity::class.java,
                "DealerCollectsPayment" to DealerCollectsPaymentListActivity::class.java,
                "MyOrder" to MyOrderIndexActivity::class.java,
                "AddOrder" to MyOrderAddActivity::class.java,
                "MyOrderListV2" to MyOrderListActivity::class.java,
                "AddSpecialOrder" to MySpecialOrderAddActivity::class.java,
                "SalesOrderQuery" to SalesOrderListActivity::class.java,
                "OrderExamine" to OrderManagerMultiSelectActivity::class.java,
                "MergeDelivery" to DeliveryMultiSelectActivity::class.java,
                "InfoFeedbackAdd" to com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackAddActivity::class.java,
                "InfoFeedbackList" to com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackListActivity::class.java,
                "InfoFeedbackManage" to com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackManageListActivity::class.java,
                "WorkReportAdd" to com.dordanix.yuerduo.activity.workReport.WorkReportAddActivity::class.java,
                "WorkReportList" to com.dordanix.yuerduo.activity.workReport.WorkReportListActivity::class.java,
                "WorkReportManage" to com.dordanix.yuerduo.activity.workReport.WorkReportManageListActivity::class.java,
                "ReportDamage" to com.dordanix.yuerduo.activity.reportDamage.ReportDamageListActivity::class.java,
                "ReportDamageManage" to com.dordanix.yuerduo.activity.reportDamage.ReportDamageManageListActivity::class.java,
                "TransferOrder" to com.dordanix.yuerduo.activity.transferOrder.TransferListActivity::class.java,
                "TransferCheck" to com.dordanix.yuerduo.activity.transferOrder.TransferCheckListActivity::class.java,
                "Receivables" to com.dordanix.yuerduo.activity.receivables.ReceivablesActivity::class.java,
                "CustomerDeposit" to com.dordanix.yuerduo.activity.customerDeposit.CustomerDepositListActivity::class.java,
                "DefectReport" to com.dordanix.yuerduo.activity.facility.DefectReportingActivity::class.java,
                "DefectRepair" to com.dordanix.yuerduo.activity.facility.FacilityRepairListActivity::class.java,
                "PatrolLineReport" to com.dordanix.yuerduo.activity.facility.PatrolSectionListActivity::class.java,
                "PatrolPlanLineReport" to com.dordanix.yuerduo.activity.facility.PatrolSectionPlanListActivity::class.java,
                "InspectIndex" to com.dordanix.yuerduo.activity.Inspection.InspectIndexActivity::class.java,
                "InspectLineIndex" to com.dordanix.yuerduo.activity.Inspection.InspectLineIndexActivity::class.java,
                "VisitInspectCustomer" to com.dordanix.yuerduo.activity.Inspection.InspectCustomerListActivity::class.java,
                "InspectRecord" to com.dordanix.yuerduo.activity.Inspection.InspectRecordListActivity::class.java,
                "InspectMap" to com.dordanix.yuerduo.activity.Inspection.InspectMapActivity::class.java,
                "InspectMileage" to com.dordanix.yuerduo.activity.Inspection.InspectMileageActivity::class.java,
                "InspectMileageRandom" to com.dordanix.yuerduo.activity.Inspection.InspectMileageRandomActivity::class.java,
                "InspectRandomTab" to com.dordanix.yuerduo.activity.Inspection.InspectTabActivity::class.java,
                "CommodityCollect" to com.dordanix.yuerduo.activity.commodityCollect.CustomerListActivity::class.java,
                "PleteChannel" to com.dordanix.yuerduo.activity.store.PleteChannelListNewActivity::class.java,
                "MyTask" to com.dordanix.yuerduo.activity.task.MyTaskActivity::class.java,
                "SumOfBusiness" to com.dordanix.yuerduo.activity.statistics.SumOfBusinessActivity::class.java,
                "OrderStatistics" to com.dordanix.yuerduo.activity.statistics.OrderStatisticsActivity::class.java,
                "ProductSalesDetails" to com.dordanix.yuerduo.activity.statistics.ProductSalesDetailsActivity::class.java,
                "SalesReportQuery" to com.dordanix.yuerduo.activity.report.SalesStatisticsReportQueryActivity::class.java,
                "MyCarSale" to com.dordanix.yuerduo.activity.carsale.MyCarSaleIndexActivity::class.java,
                "AddCarSale" to com.dordanix.yuerduo.activity.carsale.MyCarSaleAddActivity::class.java,
                "GoodsOfLading" to com.dordanix.yuerduo.activity.lading.GoodsOfLadingActivity::class.java,
                "LadingApplication" to com.dordanix.yuerduo.activity.lading.ApplicationGoodsOfLadingMultiAddActivity::class.java,
                "MyIntentionalOrder" to com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderListActivity::class.java,
                "SalesReport" to com.dordanix.yuerduo.activity.sales.SaleReportCustomerListActivity::class.java,
                "InventoryReport" to com.dordanix.yuerduo.activity.inventory.InventoryCustomerListActivity::class.java,
                "DataCollection" to com.dordanix.yuerduo.activity.dataCollection.CustomerListActivity::class.java,
                "Stock" to com.dordanix.yuerduo.activity.stock.StockActivity::class.java,
                "CollectOnDelivery" to com.dordanix.yuerduo.activity.collectondelivery.CollectionOfMoneyActivity::class.java,
                "CheckReport" to com.dordanix.yuerduo.activity.checkReport.CheckReportListActivity::class.java,
                "outAreaRecord" to com.dordanix.yuerduo.activity.visit.OutAreaRecordListActivity::class.java,
                "ChannelAutoVisit" to com.dordanix.yuerduo.activity.visit.ChannelAutoVisitActivity::class.java,
                "UploadLocation" to com.dordanix.yuerduo.activity.location.UploadLocationActivity::class.java,
                "TrackPlayBack" to com.dordanix.yuerduo.activity.location.TrackPlayBackActivity::class.java)
    }
}
