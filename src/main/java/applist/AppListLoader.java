package applist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import models.CustomUser;

/**
 * Loads the installed apps (those with a launcher entry) off the main thread, in the order the user
 * gave them ("<pkg>_priority", then by name), each marked enabled when it is in
 * "enabledApps_string".
 */
public class AppListLoader extends AsyncTaskLoader<List<CustomUser>> {
    public List<CustomUser> apps;

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public List<CustomUser> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(getContext());
        Set<String> enabledApps = new HashSet<>(Arrays.asList(prefs.getString("enabledApps_string", "dumy09,").split(",")));
        final Map<String, Integer> priorities = new HashMap<>();
        List<CustomUser> list = new ArrayList<>();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!priorities.containsKey(pkg)) {
                priorities.put(pkg, prefs.getInt(pkg + "_priority", Integer.MAX_VALUE));
                list.add(new CustomUser(info.loadLabel(pm).toString(), pkg, enabledApps.contains(pkg)));
            }
        }
        Collections.sort(list, (a, b) -> {
            int order = Integer.compare(priorities.get(a.key), priorities.get(b.key));
            return order != 0 ? order : a.name.compareToIgnoreCase(b.name);
        });
        return list;
    }

    @Override
    public void deliverResult(List<CustomUser> data) {
        apps = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (apps != null) {
            deliverResult(apps);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
