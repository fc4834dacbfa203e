/*
 * Gathers entries into separate append-only lists by kind. Receivers and services are stored as
 * ActivityCase, so they can carry intent filters like activities. Providers and other components
 * are stored as plain ComponentCase. Meta-data and action, category and scheme names have lists of
 * their own. Each add method appends without a null or duplicate check, and each getter hands back
 * that same list, so a caller can read or change the collected contents directly.
 */
package com.vivo.unionsdk.check;

import java.util.ArrayList;

/**
 * test case collector, store test case
 *
 */
public class CaseCollector {

    private ArrayList<ActivityCase> activityCases = new ArrayList<>();  // 其他activity case
    private ArrayList<ActivityCase> receiverCases = new ArrayList<>();  // receiver case
    private ArrayList<ActivityCase> serviceCases = new ArrayList<>();   // service case
    /**
     * Holds entries added through addComponentCase, kept apart from the activity list above.
     */
    private ArrayList<ComponentCase> componentCases = new ArrayList<>();
    private ArrayList<ComponentCase> providerCases = new ArrayList<>();
    private ArrayList<MetaData> metaDatas = new ArrayList<>();
    /**
     * The three string lists keep insertion order and may repeat a name if it is added twice.
     */
    private ArrayList<String> actionNames = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<String> schemeNames = new ArrayList<>();

    public void addActivityCase(ActivityCase activityCase) {
        activityCases.add(activityCase);
    }

    public void addReceiverCase(ActivityCase receiverCase) {
        receiverCases.add(receiverCase);
    }

    public void addServiceCase(ActivityCase serviceCase) {
        serviceCases.add(serviceCase);
    }

    /**
     * Returns the live list rather than a copy, so edits by the caller are visible to every later
     * reader.
     */
    public ArrayList<ActivityCase> getActivityCases() {
        return activityCases;
    }

    public ArrayList<ActivityCase> getReceiverCases() {
        return receiverCases;
    }

    public ArrayList<String> getActionNames() {
        return actionNames;
    }

    public void addComponentCase(ComponentCase componentCase) {
        componentCases.add(componentCase);
    }

    public void addProviderCase(ComponentCase providerCase) {
        providerCases.add(providerCase);
    }

    public void addSchemeName(String schemeName) {
        schemeNames.add(schemeName);
    }

    public void addMetaData(MetaData metaData) {
        metaDatas.add(metaData);
    }

    public void addCategoryName(String categoryName) {
        categoryNames.add(categoryName);
    }

    public void addActionName(String actionName) {
        actionNames.add(actionName);
    }

    /**
     * Provider entries have no intent filter list, since they are kept as ComponentCase.
     */
    public ArrayList<ComponentCase> getProviderCases() {
        return providerCases;
    }

    public ArrayList<String> getCategoryNames() {
        return categoryNames;
    }

    public ArrayList<ComponentCase> getComponentCases() {
        return componentCases;
    }

    public ArrayList<ActivityCase> getServiceCases() {
        return serviceCases;
    }

    public ArrayList<String> getSchemeNames() {
        return schemeNames;
    }

    public ArrayList<MetaData> getMetaDatas() {
        return metaDatas;
    }
}
