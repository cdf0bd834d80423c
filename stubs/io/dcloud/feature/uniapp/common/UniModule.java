// Stand-in for the uni-app host's UniModule, which no registry serves.
package io.dcloud.feature.uniapp.common;

/** Base of a native module; the host sets mUniSDKInstance before it calls any method. */
public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /** The host hands each permission answer to the module; the base does nothing with it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
