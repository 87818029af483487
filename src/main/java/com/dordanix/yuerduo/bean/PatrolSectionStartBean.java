/*
 * Serializable start record of a patrol and its line, with coverage figures and states. It also
 * holds the station marks reported along the history track and the track's PatrolSectionReportBean
 * annotations.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 巡线报备  巡线和区域开始信息
 */
public class PatrolSectionStartBean extends BaseBean implements Serializable {

    public int id;//巡线id
    public int lineId;//巡线线路id
    public int coverage;
    public int staffId;
    public int approveType;
    public double coveragePercent;//巡线覆盖率
    public double lineCoveragePercent;//线路覆盖率
    public int coverageState;
    public int overState;

    public List<PatrolLineMarkBean> lineData;//历史轨迹信息报备
    public List<PatrolSectionReportBean> childList;//轨迹标注信息
}
