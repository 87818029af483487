/*
 * Turns numeric order states into Chinese labels through a static lookup table that is filled
 * once, when the class loads.
 */
package com.dordanix.yuerduo.constant;

import java.util.HashMap;

public class OrderState {

    /**
     * Keys are spaced apart (0, 5, 10 up to 60, plus 100 for all), so only those exact codes
     * match.
     */
    private static final HashMap<Integer, String> StateMap = new HashMap<>();

    static {
        StateMap.put(0, "已驳回");
        StateMap.put(5, "已取消");
        StateMap.put(10, "待支付");
        StateMap.put(20, "待发货");
        StateMap.put(25, "配送中");
        StateMap.put(30, "待签收");
        StateMap.put(40, "已完成");
        StateMap.put(50, "待审批");
        StateMap.put(60, "已确认");
        StateMap.put(100, "全部");
    }


    /**
     * Looks the code up in the table. Any code not in it, such as 15, returns the unknown-state
     * label rather than null.
     */
    public static String getState(int state) {
        String stateName = StateMap.get(state);
        if (stateName == null) {
            stateName = "未知状态";
        }
        return stateName;
    }

}
