/*
 * Reads a resource value by id, following references to other resources, and returns its data as a
 * float.
 */
package com.cylenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DimensUtils {

    public static  float getFloat(Context context,int id  ){
        TypedValue typedValue = new TypedValue();
        Resources resources = context.getResources();
        resources.getValue(id, typedValue, true);
        return typedValue.getFloat();
    }
}
