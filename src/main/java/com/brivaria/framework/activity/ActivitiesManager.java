/*
 * Tracks activities through weak references in one process-wide list, so that any screen can
 * finish others by their runtime class name. Callers register with addActivity. closeActivity
 * walks the list, finishes the matches and prunes entries whose activity was collected or is
 * already finishing, so the list only shrinks during that walk.
 */
package com.brivaria.framework.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the registered activities so that screens can close others by class name.
 */
public class ActivitiesManager {
    private static ActivitiesManager instance;
    /**
     * Weak references mean this list does not keep an activity alive on its own; stale entries are
     * removed only when closeActivity walks past them.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static synchronized ActivitiesManager getInstance() {
        if (instance == null) {
            instance = new ActivitiesManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every registered activity of the class; gone or finished ones are dropped.
     */
    public void closeActivity(String className) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                // Removing through the iterator is what allows pruning during the walk; calling
                // activities.remove here would make the next it.next() throw
                // ConcurrentModificationException.
                it.remove();
            } else if (activity.getClass().getName().equals(className)) {
                activity.finish();
                it.remove();
            }
        }
    }
}
