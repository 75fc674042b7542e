package com.yx35.core.common;

import com.yx35.core.R;

import java.lang.reflect.Field;

public class ResHelper {
    /**
     * Finds a mipmap id by field name through reflection. Returns 0 if the field is missing or
     * can't be read.
     */
    public static int getMipmapResId(String name){
        Field jadgeField;
        int resId = 0;
        try {
            jadgeField = R.mipmap.class.getField(name);
            resId = jadgeField.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    /**
     * Does the same lookup against drawables. A result of 0 means it was not found.
     */
    public static int getdrawableResId(String name){
        Field jadgeField;
        int resId = 0;
        try {
            jadgeField = R.drawable.class.getField(name);
            resId = jadgeField.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }
}
