/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): the outcome of a
 * platform's own sign-in step.
 */
package com.sollanor.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {

    void onComplete(Bundle values);

    void onError(Exception e);

    void onCancel();
}
