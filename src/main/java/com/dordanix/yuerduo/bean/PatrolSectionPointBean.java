/*
 * Serializable patrol section report between a start bollard and an end bollard. It carries area
 * ids, approval fields, route details, coordinates in three systems and the station marks along
 * the section.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 巡线报备 巡线路段上报
 */
public class PatrolSectionPointBean extends BaseBean implements Serializable {

    public int id;
    public int startBollardId;
    public String startBollardNum;
    public String startName;
    public int endBollardId;
    public String endBollardNum;
    public String endName;
    public int highwayId;
    public int createId;
    public int storeId;
    public String createName;
    public String lastDateStr;
    public int infoState;
    public int lastApproveType;
    public int saveInfoId;
    public String createDateStr;
    public int operationalAreaId;
    public int patrolAreaId;

    public String cruiseCode;
    public String cruiseName;
    public String province;
    public int city;
    public String county;
    public String cruiseAddress;
    public int facilitiesType;
    /**
     * Here targetCoverage is an int, while PatrolSectionBean keeps it as a double.
     */
    public int targetCoverage;
    /**
     * These coordinates are doubles, while PatrolSectionBean keeps them as Strings.
     */
    public double lat;
    public double lon;
    public double wgs84lat;
    public double wgs84lon;
    public double gcj02lat;
    public double gcj02lon;
    /**
     * Defaults to -1, not 0, when it is never assigned.
     */
    public double distance = -1;

    public List<PatrolLineMarkBean> lineMarkList;//站点信息报备列表

    public boolean visitFinish;
    public boolean hasNotOverSave;
}
