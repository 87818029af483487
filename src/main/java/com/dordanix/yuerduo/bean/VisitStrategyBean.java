/*
 * Describes a visit strategy, including whether the visit position is checked against a distance
 * limit in range1, and the items a visit consists of.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Description:拜访策略
 */
public class VisitStrategyBean implements Serializable {

    public String strategyId;
    public String strategyName;
    public String memo;
    public String isUse;
    public Integer id;
    public boolean haveBillState;
    public int automaticCheckState;
    public boolean checkPosition;
    public Integer range1;//距离 米数
    public List<VisitItem> visitList;

    /**
     * One step of a visit, which may be marked necessary or finished. billDefine is a raw HashMap,
     * so its keys and values are untyped.
     */
    public static class VisitItem implements Serializable {
        public String title;
        public boolean necessary;
        public boolean finished;
        public String id;
        public HashMap billDefine;
    }
}
