// Stand-in for the Umeng update SDK's UpdateResponse: the answer of one update check.
package com.umeng.update;

public class UpdateResponse {

    /**
     * This is the only field kept, while the SDK's response also carries version and updateLog.
     */
    public boolean hasUpdate;

    public UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
