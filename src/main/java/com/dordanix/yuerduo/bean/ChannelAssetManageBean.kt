package com.dordanix.yuerduo.bean

import java.math.BigDecimal

/**
 * @param afterPicture 整改后照片地址，以逗号分隔 无前缀<br></br>
 * @param beforePicture 整改前照片地址，以逗号分隔 无前缀<br></br>
 * @param placeTimeStr 投放时间<br></br>
 */
class ChannelAssetManageBean(
    var id: Int = 0,                         // 主键
    var storeId: Int = 0,                    // 营销终端id
    var assetId: Int = 0,                    // 终端id
    var assetNumber: String = "",            // 终端编号(查询)
    var assetBrandId: Int = 0,               // 终端品牌id
    var assetBrandName: String = "",         // 终端品牌名称(查询)
    var assetTypeId: Int = 0,                // 终端型号id
    var assetTypeName: String = "",          // 终端型名称号(查询)
    var modelNumber: String = "",            // 规格型号(查询)
    var assetModel: String = "",             // 图形化终端型号 - 大中小机型 (查询)
    var buyerAmount: BigDecimal? = null,         // 单价
    var channelId: Int = 0,                  // 渠道id
    var channelName: String = "",            // 渠道名称(查询)
    var channelTypeId: Int = 0,              // 渠道类型id
    var channelTypeName: String = "",        // 渠道类型(查询)
    var placeTimeStr: String = "",           // 安装时间
    var createName: String = "",             // 值班人
    var queryStr: String = "",               // 查询字段(查询)
    var inspectState: Int = 0,               // 是否巡检 0 : 正常 1 待巡检 2 : 已巡检未处理
    var beforePicture: String = "",          // 标注前照片地址，多个以逗号分隔 无前缀
    var afterPicture: String = "",           // 整改好照片地址，多个以逗号分隔 无前缀
    var qualified: Int = 0,                  // 终端是否合格 0 : 不合格  1 : 合格
    var memo: String = "",                   // 整改敍述
    var beforePictureList: List<*>? = null,  // 整改前照片列表(查询)
    var afterPictureList: List<*>? = null    // 整改后照片列表(查询)
) : BaseBean()
