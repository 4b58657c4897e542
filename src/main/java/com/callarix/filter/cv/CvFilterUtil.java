/*
 * Factory that picks a filter by display name and returns a fresh instance on every call;
 * constructors that take a Context receive the one passed in.
 */
package com.callarix.filter.cv;

import android.content.Context;

public class CvFilterUtil {

    public static ICVFilter createCvFilter(Context context, String name) {
        // Comparing from the literal side means a null name falls through to CvNormal, as does any
        // name that matches no branch.
        if ("摩卡".equals(name))
            return new CvAmaro(context);
        else if ("回味".equals(name))
            return new CvNashille();
        else if ("滑嫩".equals(name))
            return new CvHudson(context);
        else if ("鲜香".equals(name))
            return new CvRise(context);
        else if ("炙烤".equals(name))
            return new CvKelvin();
        else if ("拿铁".equals(name))
            return new CvEarlyBird(context);
        else if ("酥脆".equals(name))
            return new CvWalden(context);
        else if ("可口".equals(name))
            return new CvXproII(context);
        else if ("怀旧".equals(name))
            return new CvHDR();
        else if ("黑白".equals(name))
            return new CvInkwell();
        else
            return new CvNormal();
    }

}
