/*
 * Passes each click through SysUtils.isClick with a per-listener interval, 500 by default, and
 * forwards accepted clicks to myOnClick; flag lets one subclass tell buttons apart.
 */
package com.ixmenix.utils;

import android.view.View;

public abstract class MyOnClickListener implements View.OnClickListener {
    private int interval = 500;
    // 区分哪个按钮触发click
    public int flag=0;

    public MyOnClickListener() {
    }

    public MyOnClickListener(int interval) {
        this.interval = interval;
    }

    public MyOnClickListener(int interval,int flag) {
        this.interval = interval;
        this.flag = flag;
    }

    @Override
    public void onClick(View v) {
            if (SysUtils.isClick(interval)) {
                myOnClick(v);
            }
    }

    protected abstract void myOnClick(View v);
}
