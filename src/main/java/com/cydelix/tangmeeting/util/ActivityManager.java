/*
 * One list, guarded by the instance lock: add moves an activity to the end, remove takes it out,
 * getCurrentActivity scans from the end, and clearAfter finishes activities from the end down to a
 * given class.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's activity stack: the base activities add themselves when created and remove
 * themselves when they finish; the last one added is the current one.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    private ActivityManager() {
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps each activity in the list once, so adding one that is already
        // present moves it to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The top activity that is not finishing, or null when there is none.
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Finishing activities are skipped, so a screen that is closing but not yet removed is
            // never returned.
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity above the newest one of the given class; with no such activity
     * nothing is finished.
     */
    public synchronized void clearAfter(Class<? extends Activity> cls) {
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(activities.get(i))) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        // For the stack A, B, C, D with B the newest match at index 1, D and then C are finished,
        // leaving A, B; the matching activity stays. Entries are removed before finish, so a later
        // removeActivity for them finds nothing.
        while (activities.size() > index + 1) {
            Activity activity = activities.remove(activities.size() - 1);
            activity.finish();
        }
    }
}
