/*
 * Holds one entry of the configuration's item list, built by ConfigParser.parseItem: an integer
 * type, two text strings, a message array and six jump strings. Each string field and the array
 * stay null when their JSON key is absent. itemType is -1 in that case because parseItem passes
 * that fallback.
 */
package com.vivo.unionsdk.config;

public class ConfigItem {
    private String cardJump;
    private String extraJump;
    private String linkJump;
    /**
     * Set only when the JSON has an array under "ms". Elements are copied by index, so this
     * array's length always equals that JSON array's length.
     */
    private String[] messages;
    private String pkgJump;
    private String primaryText;
    private String secondaryText;
    private String textJump;
    /**
     * Defaults to 0 here, but parse passes -1 as the fallback for a missing "type" key. An item
     * built by parse therefore carries 0 only when the JSON says so.
     */
    private int itemType;
    private String urlJump;

    public String getPrimaryText() {
        return this.primaryText;
    }

    public String getSecondaryText() {
        return this.secondaryText;
    }

    public String getCardJump() {
        return this.cardJump;
    }

    public String getExtraJump() {
        return this.extraJump;
    }

    public String[] getMessages() {
        return this.messages;
    }

    public String getLinkJump() {
        return this.linkJump;
    }

    public void setTextJump(String textJump) {
        this.textJump = textJump;
    }

    public void setUrlJump(String urlJump) {
        this.urlJump = urlJump;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setCardJump(String cardJump) {
        this.cardJump = cardJump;
    }

    public void setExtraJump(String extraJump) {
        this.extraJump = extraJump;
    }

    public void setPkgJump(String pkgJump) {
        this.pkgJump = pkgJump;
    }

    public void setLinkJump(String linkJump) {
        this.linkJump = linkJump;
    }

    public String getPkgJump() {
        return this.pkgJump;
    }

    public String getTextJump() {
        return this.textJump;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return this.itemType;
    }

    public void setSysOh(boolean sysOh) {
    }

    public String getUrlJump() {
        return this.urlJump;
    }
}
