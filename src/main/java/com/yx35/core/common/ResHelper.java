/*
 * Looks up generated resource IDs by name through reflection on R.mipmap and R.drawable. It
 * returns 0 when no field has that name or reading the field fails.
 */
package com.yx35.core.common;

import com.yx35.core.R;

import java.lang.reflect.Field;

public class ResHelper {
    public static int getMipmapResId(String name){
        Field field;
        int resId = 0;
        try {
            field = R.mipmap.class.getField(name);
            // The field is static, so the object argument passed to getInt is ignored.
            resId = field.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    public static int getDrawableResId(String name){
        Field field;
        int resId = 0;
        try {
            field = R.drawable.class.getField(name);
            resId = field.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }
}
