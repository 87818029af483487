/*
 * A thread that, once started, sleeps for one second and then ends.
 */
package com.dordanix.yuerduo.activity.checkReport

class SleepThread:Thread(){
    override fun run() {
        super.run()
        sleep(1000)
    }
}
