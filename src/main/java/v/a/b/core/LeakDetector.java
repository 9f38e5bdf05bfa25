/*
 * Counts live instances per class: watch and unwatch look up, or lazily create, one detector per
 * runtime class in a static map, and each detector maps an identity hash to an optional reference
 * label. Every change is logged, and once a class has more than nine tracked instances, each
 * further track logs a possible leak both locally and to Crashlytics.
 */
package v.a.b.core;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import app.logging.AppLog;

public class LeakDetector {

    /**
     * Keyed by exact runtime class, so a subclass gets its own detector and count; entries are
     * never removed.
     */
    public static final Map<Class, LeakDetector> instances = new HashMap<>();

    public final Class watchedClass;

    public final Map<Integer, String> leakedObjects = new HashMap<>();

    public LeakDetector(Class clazz) {
        this.watchedClass = clazz;
    }

    public static LeakDetector getDetector(Class clazz) {
        LeakDetector instance = instances.get(clazz);
        if (instance == null) {
            instance = new LeakDetector(clazz);
            instances.put(clazz, instance);
        }
        return instance;
    }

    public static void watch(Object obj) {
        getDetector(obj.getClass()).track(obj);
    }

    public static void unwatch(Object obj){
        getDetector(obj.getClass()).untrack(obj);
    }

    public final void untrack(Object obj) {
        // Removing an object that was never tracked leaves the map unchanged and logs a null
        // label.
        Integer id = System.identityHashCode(obj);
        String removed = leakedObjects.remove(id);
        AppLog.log(leakedObjects.size(), obj, removed);
    }

    @Override
    public String toString() {
        return "LeakDetector{" + watchedClass + '}';
    }

    public final void track(Object object) {
        AppLog.log(leakedObjects.size(), object);
        trackWithRef(object, null);
    }

    public final void trackWithRef(Object object, Object ref) {
        // Keyed by identity hash, so equal but distinct instances are counted separately
        leakedObjects.put(System.identityHashCode(object), ref != null ? ref.toString() : null);
        AppLog.log(leakedObjects.size(), object);
        if ( leakedObjects.size() > 9
            ) {
            AppLog.log("POSSIBLE LEAK: ", object.getClass().getName());
            Crashlytics.log("POSSIBLE LEAK: " + object.getClass().getName() + " : " +  leakedObjects.size());
        }
    }
}
