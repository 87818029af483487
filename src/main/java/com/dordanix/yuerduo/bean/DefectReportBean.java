/*
 * Carries one facility defect report: where it is and its coordinates, which part and type are
 * defective, the facility it belongs to, and who reported it. It also holds image references and
 * the repair assignment in the nested RepairInfoBean.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class DefectReportBean extends BaseBean {

    public String defectLocation;//"缺陷地址"
    public String defectLat;//"缺陷地址纬度"
    public String defectLon;//"缺陷地址经度"
    public String defectDesc;//"缺陷描述"
    /**
     * Defaults to -1, a value no real distance takes, until a distance is assigned.
     */
    public double distance = -1;//上报与用户距离
    public int defectPartId; //"缺陷类型"
    public String defectPartName; //"缺陷类型"
    public int defectTypeId;//"缺陷描述"
    public String defectTypeName;//"缺陷描述"
    public String defectLevelName;//"缺陷级别"
    public String targetCode;//"所属设施编号"
    public String targetName;//"所属设施名称"
    public String remark;//"缺陷备注"/**任务单 0 待接收任务单 1 正在进行中 2 转给别人**/
    public int status;
    public String reportCode;//单据号
    public int targetId; //"缺陷设施id"
    public int storeId;
    public int id;
    public String reportPhone;
    public String createTimeStr;
    public String imgUrl;
    public int creatorId;
    public String creatorName;
    public boolean visitFinish;
    public int dataType;
    public RepairInfoBean maintainInfo;
    public List<String> imgList;

    /**
     * A non-static inner class, so each instance belongs to an enclosing DefectReportBean; it
     * holds who issued the repair, who is responsible, the maintainers and the work content.
     */
    public class RepairInfoBean implements Serializable {
        public String respPersonName;
        public String issuePersonName;
        public String issueTimeStr;
        public String maintainerNames;
        public String maintainContent;
        public String issuePhone;
    }
}
