// Stand-in for the uni-app host's page instance, which no registry serves.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The page that a module serves, with the host's Context. */
public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
