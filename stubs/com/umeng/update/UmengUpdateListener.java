// Stand-in for the Umeng update SDK's UmengUpdateListener: told the outcome of UmengUpdateAgent.update.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int status, UpdateResponse updateInfo);
}
