package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * 巡线报备 巡线路段OR巡线区间
 */
public class PatrolSectionBean extends BaseBean implements Serializable {

    public int id;
    public int storeId;//渠道Id
    public String startName;//开始
    public int startBollardId;//开始桩id
    public String startBollardNum;//开始桩编号
    public String endName;//结束
    public int endBollardId;//结束桩id
    public String endBollardNum;//结束桩编号
    public int createId;//创建人id
    public String createName;//创建人姓名
    public int operationalAreaId;//营维区域id
    public int patrolAreaId;//巡线区域id
    public int highwayId;//关联高速id
    /**
     * No 0 code is listed, and 0 is also the int default when infoState is unset.
     */
    public int infoState;//1:待审核,2:已驳回,3:待提交审核,4:已生效
    public String createDateStr;//操作时间

    public String cruiseCode;//线路编码
    public String cruiseName;//线路名称
    public String province;//省
    /**
     * city is an int id, while province and county are Strings.
     */
    public int city;//城市id
    public String county;//区县
    public String cruiseAddress;//巡线地址
    public int facilitiesType;//基站类型
    public int visitNum;//访问次数
    /**
     * targetCoverage is a double here but an int in PatrolSectionPointBean.
     */
    public double targetCoverage = 0.00;//目标覆盖率
    public String lat;
    public String lon;
    public String wgs84lat;
    public String wgs84lon;
    public String gcj02lat;
    public String gcj02lon;
    public ChannelRelationBean.VisitFrequencyInfo visitFrequencyInfo;
    /**
     * Starts at -1 so an uncomputed distance can be told apart from a real 0.
     */
    public double distance = -1;
    public boolean visitFinish;
    public boolean hasNotOverSave;

}
