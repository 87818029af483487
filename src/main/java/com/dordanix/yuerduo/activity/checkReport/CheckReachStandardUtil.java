/*
 * Decides whether an inspection entry meets its standard, for plan items, recorded items and
 * recorded goods. Checkbox-type entries (inspectionType 1) compare or reuse a pass flag. Numeric
 * entries (inspectionType 2) parse the view's text and compare it with the item's standard using
 * the operator code in symbol1. Any other type or operator code yields false.
 */
package com.dordanix.yuerduo.activity.checkReport;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordanix.yuerduo.bean.CheckReportPlanBean;
import com.dordanix.yuerduo.bean.CheckReportRecordBean;

public class CheckReachStandardUtil {

    /**
     * For a type 1 plan item the view must be a CheckBox and standard "1" or "0"; a checked box
     * passes only when standard is "1", an unchecked one only when it is "0".
     */
    public static boolean isReach(View view, CheckReportPlanBean.PlanItem item) {
        if (item.inspectionType == 1) {
            CheckBox checkBox = (CheckBox) view;
            return item.standard.equals(checkBox.isChecked() ? "1" : "0");
        } else if (item.inspectionType == 2) {
            String inputItemText = ((TextView) view).getText().toString();
            // Empty input counts as 0; non-numeric input or standard makes parseDouble throw
            // NumberFormatException.
            double inputItemStandard = inputItemText.isEmpty() ? 0 : Double.parseDouble(inputItemText);
            double skuItemStandard = Double.parseDouble(item.standard);
            // symbol1 codes: 0 equal, 10 at least, 1 greater than, 20 at most, 2 less than the
            // standard. Example: standard "5", input "7", code 1 gives 5 < 7, true; code 20 gives
            // 7 <= 5, false.
            switch (item.symbol1) {
                case 0:
                    // Both sides are parsed doubles, so "5" and "5.0" compare equal.
                    return skuItemStandard == inputItemStandard;
                case 10:
                    return inputItemStandard >= skuItemStandard;
                case 1:
                    return skuItemStandard < inputItemStandard;
                case 20:
                    return inputItemStandard <= skuItemStandard;
                case 2:
                    return skuItemStandard > inputItemStandard;

            }

        }
        // Reached for an inspectionType other than 1 or 2, or a symbol1 outside the five codes.
        return false;
    }

    /**
     * For a type 1 recorded item the stored reachStandard flag decides, 1 meaning reached; type 2
     * reruns the numeric comparison from isReach against the view's current text.
     */
    public static boolean isRecordItemReach(View view, CheckReportRecordBean.InspectionItem item) {
        if (item.inspectionType == 1) {
            TextView textView = (TextView) view;
            return item.reachStandard == 1;
        } else if (item.inspectionType == 2) {
            String inputItemText = ((TextView) view).getText().toString();
            double inputItemStandard = inputItemText.isEmpty() ? 0 : Double.parseDouble(inputItemText);
            double skuItemStandard = Double.parseDouble(item.standard);
            switch (item.symbol1) {
                case 0:
                    return skuItemStandard == inputItemStandard;
                case 10:
                    return inputItemStandard >= skuItemStandard;
                case 1:
                    return skuItemStandard < inputItemStandard;
                case 20:
                    return inputItemStandard <= skuItemStandard;
                case 2:
                    return skuItemStandard > inputItemStandard;

            }
        }
        return false;
    }

    /**
     * Same rules as isRecordItemReach, applied to a recorded goods entry.
     */
    public static boolean isRecordGoodReach(View view, CheckReportRecordBean.InspectionGoods item) {
        if (item.inspectionType == 1) {
            TextView textView = (TextView) view;
            return item.reachStandard == 1;
        } else if (item.inspectionType == 2) {
            String inputItemText = ((TextView) view).getText().toString();
            double inputItemStandard = inputItemText.isEmpty() ? 0 : Double.parseDouble(inputItemText);
            double skuItemStandard = Double.parseDouble(item.standard);
            switch (item.symbol1) {
                case 0:
                    return skuItemStandard == inputItemStandard;
                case 10:
                    return inputItemStandard >= skuItemStandard;
                case 1:
                    return skuItemStandard < inputItemStandard;
                case 20:
                    return inputItemStandard <= skuItemStandard;
                case 2:
                    return skuItemStandard > inputItemStandard;

            }
        }
        return false;

    }
}
