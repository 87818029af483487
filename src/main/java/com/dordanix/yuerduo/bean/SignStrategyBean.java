package com.dordanix.yuerduo.bean;

import java.util.List;

public class SignStrategyBean {
   public List<AttendanceLocation> area;//Array<{address,lon,lat}>  可打卡的地址对象列表
   public int range;//允许打卡范围
   public String msg;//描述
   public int strategyId;//策略Id
   /**
    * needLatLon and needSelectArea default to false when unset.
    */
   public boolean needLatLon;//是否需要位置信息
   public boolean needSelectArea;//是否需要选择地址
   public boolean record;//是否需要开启：备注记录
   public int needImgNum;//需要照片数量
}
