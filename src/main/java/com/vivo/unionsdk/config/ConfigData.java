/*
 * Holds the configuration values that ConfigParser.parse fills from a JSON document: three on/off
 * switches, a count, a media limit, a picture URL, several string lists and the list of ConfigItem
 * entries. The field defaults match the fallbacks parse passes to its JSON opt calls: bSwitch
 * true, bCount 1, the other two switches false and mediaLimit 1024. An absent key and a freshly
 * constructed object therefore agree. The lists and picUrl stay null until set, and parse leaves
 * each list null when its key is missing.
 */
package com.vivo.unionsdk.config;

import java.util.List;

public class ConfigData {
    private List<String> ctList;
    private long mediaLimit;
    private String picUrl;
    private List<String> puList;
    private List<String> wuList;
    private boolean bSwitch = true;
    private int bCount = 1;
    private boolean rSwitch = false;
    private boolean pSwitch = false;
    private List<String> keys;
    /**
     * Filled by parse with one entry per JSON object in the item array. Entries that are not
     * objects are dropped, so this list may be shorter than that array.
     */
    private List<ConfigItem> items;

    public ConfigData() {
        this.mediaLimit = 1024L;
    }

    public void setBSwitch(boolean bSwitch) {
        this.bSwitch = bSwitch;
    }

    public void setPSwitch(boolean pSwitch) {
        this.pSwitch = pSwitch;
    }

    public void setRSwitch(boolean rSwitch) {
        this.rSwitch = rSwitch;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public void setWuList(List<String> wuList) {
        this.wuList = wuList;
    }

    public int getBCount() {
        return this.bCount;
    }

    public List<String> getCtList() {
        return this.ctList;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public void setPuList(List<String> puList) {
        this.puList = puList;
    }

    public long getMediaLimit() {
        return this.mediaLimit;
    }

    public void setBCount(int bCount) {
        this.bCount = bCount;
    }

    public void setItems(List<ConfigItem> items) {
        this.items = items;
    }

    public List<ConfigItem> getItems() {
        return this.items;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setCtList(List<String> ctList) {
        this.ctList = ctList;
    }

    public void setMediaLimit(long mediaLimit) {
        this.mediaLimit = mediaLimit;
    }

    public boolean getBSwitch() {
        return this.bSwitch;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public List<String> getPuList() {
        return this.puList;
    }

    public List<String> getWuList() {
        return this.wuList;
    }

    public boolean getPSwitch() {
        return this.pSwitch;
    }

    public boolean getRSwitch() {
        return this.rSwitch;
    }
}
