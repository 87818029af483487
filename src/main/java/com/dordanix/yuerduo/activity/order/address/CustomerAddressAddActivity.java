/*
 * Screen that only inflates the customer-address-add layout on creation; it wires no views or
 * listeners.
 */
package com.dordanix.yuerduo.activity.order.address;

import android.os.Bundle;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.BaseActivity;

public class CustomerAddressAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address_add);
    }
}
