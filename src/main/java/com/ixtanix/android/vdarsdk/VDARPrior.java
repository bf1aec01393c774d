/*
 * Is the base of the prior types, each of which gives its data as string pairs through
 * getPriorData. The factory reads "classType" from JSON and accepts only three names. It loads the
 * class "VDAR" plus that name by reflection and calls the class's constructor that takes a
 * JSONObject. Any failure along the way returns null instead of throwing.
 */
package com.ixtanix.android.vdarsdk;

import org.json.simple.JSONObject;

import java.lang.reflect.Constructor;
import java.util.Map;

public abstract class VDARPrior {

    abstract Map<String, String> getPriorData();

    static VDARPrior constructPriorFromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        String classType = (String) json.get("classType");
        if ((classType == null) || !(classType instanceof String)) {
            return null;
        }

        // Only these three names are accepted, so no other class can be loaded from the JSON.
        if (!(classType.equals("TagPrior") || classType.equals("LocalizationPrior") || classType.equals("ApplicationPrior"))) {
            return null;
        }

        Class<?> priorClass = null;
        try {
            // For example, "TagPrior" loads com.ixtanix.android.vdarsdk.VDARTagPrior.
            priorClass = VDARPrior.class.getClassLoader().loadClass("com.ixtanix.android.vdarsdk.VDAR" + classType);
        } catch (ClassNotFoundException e) {
            return null;
        }

        if (priorClass == null) {
            return null;
        }

        Constructor<?> constructor = null;

        try {
            // getConstructor finds only a public constructor that takes exactly one JSONObject.
            constructor = priorClass.getConstructor(new Class<?>[] { JSONObject.class });
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
        if (constructor != null) {
            try {
                // Any exception thrown while constructing, including one from the subclass
                // constructor, results in null.
                return (VDARPrior) constructor.newInstance(new Object[] { json });
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
