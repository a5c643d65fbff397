/*
 * Plain holder for one channel's name, channel string, category and logo, each set and read
 * through its own setter and getter with no checks.
 */
package com.yf.tvclient.model;

public class Channel {
    String mName;
    String mChannel;
    String mCategory;
    String mLogo;
    public void setName(String name) {
        mName = name;
    }
    public void setChannel(String channel) {
        mChannel = channel;
    }
    /**
     * The value is stored as the category, so getCategory returns what was passed here as type.
     */
    public void setCategory(String type) {
        mCategory = type;
    }
    public void setLogo(String logo){
    	mLogo = logo;
    }
    
    public String getName() {
        return mName;
    }
    public String getChannel() {
        return mChannel;
    }
    public String getCategory() {
        return mCategory;
    }
    public String getLogo(){
    	return mLogo;
    }
}
