/*
 * Reads the app's own package info and records its activities, services, receivers, providers and
 * application meta-data in a CaseCollector. It then resolves the launcher intent and the SDK link
 * within the app and records the intent filters that matched. doTask looks up each required
 * activity by exact class name and checks whether the link resolved. It logs one error per missing
 * item, then a summary with the collected counts and the missing total. Nothing is thrown or
 * returned, so the results reach only the log.
 */
package com.vivo.unionsdk.check;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

import java.util.Iterator;
import java.util.List;

/**
 * Collects what the app declares into a CaseCollector and logs (LOG.e) each thing the SDK needs
 * that is missing: its activities and the VIEW link that opens its pages.
 */
class SelfTestTask extends SafetyTask {
    private static final String TAG = "SelfTestTask";
    private static final String[] REQUIRED_ACTIVITIES = {
            "com.vivo.unionsdk.dynamic.client.hook.PluginActivity",
            "com.vivo.unionsdk.shortcuts.ui.ShortcutsRouterActivity"};
    private static final String SDK_LINK = "unionsdk://union.example/openjump";

    private final Context context;
    /**
     * Set by collect and read by doTask right after it, so it reflects the latest run only. It is
     * false before collect has run and when no activity of the app takes the link.
     */
    private boolean linkResolved;

    SelfTestTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void doTask() {
        CaseCollector collector = collect();
        // Without package info the check stops, leaving only the error collect already logged.
        if (collector == null) {
            return;
        }
        int missing = 0;
        for (String name : REQUIRED_ACTIVITIES) {
            // Matching is against the collected activity names only, so an activity declared under
            // any other name counts as missing.
            if (find(collector.getActivityCases(), name) == null) {
                LOG.e(TAG, "missing activity " + name);
                missing++;
            }
        }
        if (!linkResolved) {
            LOG.e(TAG, "no activity opens " + SDK_LINK + " (action VIEW, category DEFAULT)");
            missing++;
        }
        // With both required activities absent and the link unresolved, missing ends at 3.
        LOG.i(TAG, "self test done: " + collector.getActivityCases().size() + " activities, "
                + collector.getServiceCases().size() + " services, "
                + collector.getReceiverCases().size() + " receivers, "
                + collector.getProviderCases().size() + " providers, "
                + collector.getMetaDatas().size() + " meta-data, actions " + collector.getActionNames()
                + ", categories " + collector.getCategoryNames() + ", schemes " + collector.getSchemeNames()
                + "; " + missing + " missing");
    }

    private CaseCollector collect() {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                    | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, "no package info for " + pkgName, e);
            return null;
        }
        CaseCollector collector = new CaseCollector();
        if (info.activities != null) {
            for (ActivityInfo activity : info.activities) {
                // Each activity goes into the activity list that find searches and also into the
                // shared component list.
                ActivityCase activityCase = new ActivityCase(activity.name);
                activityCase.setMode(activity.launchMode);
                collector.addActivityCase(activityCase);
                collector.addComponentCase(activityCase);
            }
        }
        if (info.services != null) {
            for (ComponentInfo service : info.services) {
                // Services and receivers are wrapped as ActivityCase too, but they stay out of the
                // list find searches, so intent filters attach to activities alone.
                ActivityCase serviceCase = new ActivityCase(service.name);
                collector.addServiceCase(serviceCase);
                collector.addComponentCase(serviceCase);
            }
        }
        if (info.receivers != null) {
            for (ComponentInfo receiver : info.receivers) {
                ActivityCase receiverCase = new ActivityCase(receiver.name);
                collector.addReceiverCase(receiverCase);
                collector.addComponentCase(receiverCase);
            }
        }
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                ComponentCase providerCase = new ComponentCase(provider.name);
                collector.addProviderCase(providerCase);
                collector.addComponentCase(providerCase);
            }
        }
        // Each meta-data value is stored through String.valueOf, so a null value becomes the text
        // "null".
        Bundle metaData = info.applicationInfo == null ? null : info.applicationInfo.metaData;
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                collector.addMetaData(new MetaData(key, String.valueOf(metaData.get(key))));
            }
        }
        // Intent filters are not listed by the package manager: the launcher entry and the SDK
        // link are resolved within the app and their filters recorded.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // JumpUtils starts the link with startActivity, which needs the DEFAULT category.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SDK_LINK))
                .addCategory(Intent.CATEGORY_DEFAULT);
        // The launcher result is discarded; this call only records the launcher's filters.
        // setPackage limits resolution to activities of this app.
        addFilters(collector, pm, launcher.setPackage(pkgName));
        linkResolved = addFilters(collector, pm, link.setPackage(pkgName));
        return collector;
    }

    /**
     * Returns whether any activity of the app takes the intent.
     */
    private static boolean addFilters(CaseCollector collector, PackageManager pm, Intent intent) {
        // GET_RESOLVED_FILTER makes each ResolveInfo carry the filter that matched, which is what
        // gets recorded below.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo resolveInfo : infos) {
            IntentFilter filter = resolveInfo.filter;
            ActivityCase activityCase = find(collector.getActivityCases(), resolveInfo.activityInfo.name);
            // An entry with no filter, or whose activity was not collected, records nothing but
            // still counts toward the returned result.
            if (filter == null || activityCase == null) {
                continue;
            }
            activityCase.addIntentFilter(filter);
            // These iterators can be null when a filter declares none of that kind, hence the null
            // guard in each loop.
            for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
                collector.addActionName(it.next());
            }
            for (Iterator<String> it = filter.categoriesIterator(); it != null && it.hasNext(); ) {
                collector.addCategoryName(it.next());
            }
            for (Iterator<String> it = filter.schemesIterator(); it != null && it.hasNext(); ) {
                collector.addSchemeName(it.next());
            }
        }
        // True when at least one activity resolves, even if none of their filters was recorded.
        return !infos.isEmpty();
    }

    /**
     * Linear search by exact name that returns the first match, or null when there is none.
     */
    private static ActivityCase find(List<ActivityCase> cases, String name) {
        for (ActivityCase activityCase : cases) {
            if (activityCase.getName().equals(name)) {
                return activityCase;
            }
        }
        return null;
    }
}
