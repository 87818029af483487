package com.dordanix.yuerduo.bean

import java.util.ArrayList

/**
 * 本地离线上传日志bean对象
 */
class LocalVisitInfoBean(var channelId: String = "", var userId: String = "", var startTime: String = "", var visitItemList : List<VisitStrategyBean.VisitItem> = ArrayList()) : BaseBean() {
}
