/*
 * Holds one suggested portfolio (id, name, image and yearly return text) as an entry in the
 * guess-you-like feed. FocusGuideInfo callers get the image from img and the key from
 * protofilioID.
 */
package com.xs.portfolio.bean;

/**
 * 猜你喜欢的组合GUG
 */
public class FocusGuidePortFolio implements FocusGuideInfo{
    
    private long protofilioID;
    
    private String name;
    
    private String img;
    
    /**
     * Kept as text rather than a number, so it is displayed as given and not calculated with.
     */
    private String yearRatio;
    
    public void setProtofilioID(long protofilioID) {
        this.protofilioID = protofilioID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setYearRatio(String yearRatio) {
        this.yearRatio = yearRatio;
    }

    public long getProtofilioID()
    {
        return protofilioID;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getImg()
    {
        return img;
    }
    
    public String getYearRatio()
    {
        return yearRatio;
    }

	@Override
	public String getImagePath() {
		// Returns the same value as getImg.
		return img;
	}

	@Override
	public long getId() {
		// Returns the same value as getProtofilioID.
		return protofilioID;
	}
}
