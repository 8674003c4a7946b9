/*
 * Holds one portfolio's summary data for display and carries it between Android components through
 * Parcelable. Plain getters and setters expose the fields. writeToParcel and CREATOR form a
 * matched pair that flattens and rebuilds the object in a fixed field order, including the
 * inherited id and cacheKey. The two sides share nothing but the Parcel, so their only contract is
 * that each read repeats the type and position of its write.
 */
package com.xs.portfolio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 组合基类
 */
public class PortFolioBase extends Entity implements Parcelable{

	/**
	 * 组合名称
	 */
	protected String name;
	/**
	 * 组合图标
	 */
	protected  String  headIcon;
	
	/**
	 * 组合所有者的用户ID
	 */
	protected long userId;
	
	/**
	 * 组合所有者的用户名称
	 */
	protected String owner;
	
	/**
	 * 组合创建时间
	 */
	protected String createTime;
	
	/**
	 * Style codes for portfolios; pStyle is a boxed Integer, so it can also be null when no style
	 * has been set.
	 */
	public static final int PORTFOLIO_STYLE_VALUE=1;
		
	public static final int PORTFOLIO_STYLE_GROWTH=2;
	
	public static final int PORTFOLIO_STYLE_BALANCED=3;

	/**
	 * 组合年化收益率
	 */
	protected float annualYield;

	/**
	 * 组合波动率
	 */
	protected float volatility;
	/**
	 * 组合关注度
	 */
	protected int followerNumber;
	
	/**
	 * 组合风格描述
	 */
	protected String description;
	
	/**
	 * 组合风格
	 */
	protected Integer pStyle;
	
	/**
	 * 组合风格描述
	 */
	@Deprecated
	protected String styleDes;
	
	/**
	 * concentRatio below is a boxed Double, so null can stand for no value; it is parcelled with
	 * writeValue to keep that null.
	 */
	protected int investmentValue;
	
	/**所占比例**/
	private Double concentRatio;
	
	/**当日收益率**/
	private Double dayRevenue;
	/**
	 * 仿真状态中昨日净值
	 */
	private Double lastNetworth;
	
	/**
	 * 记录组合的当前用户是否已经关注
	 */
	protected int followerType;
	
	/**
	 * 当前评分的进度
	 */
	int progress;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public float getAnnualYield() {
		return annualYield;
	}
	public void setAnnualYield(float annualYield) {
		this.annualYield = annualYield;
	}
	public float getVolatility() {
		return volatility;
	}
	public void setVolatility(float volatility) {
		this.volatility = volatility;
	}
	public int getFollowerNumber() {
		return followerNumber;
	}
	public void setFollowerNumber(int followerNumber) {
		this.followerNumber = followerNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getStyleDes() {
		return styleDes;
	}

	public void setStyleDes(String styleDes) {
		this.styleDes = styleDes;
	}



	public Integer getpStyle() {
		return pStyle;
	}

	public void setpStyle(Integer pStyle) {
		this.pStyle = pStyle;
	}

	public int getInvestmentValue() {
		return investmentValue;
	}

	public void setInvestmentValue(int investmentValue) {
		this.investmentValue = investmentValue;
	}

	public Double getConcentRatio() {
		return concentRatio;
	}

	public void setConcentRatio(Double concentRatio) {
		this.concentRatio = concentRatio;
	}

	/**
	 * Reads the followerType field even though the method name is shorter; setFollowType writes
	 * the same field.
	 */
	public int getFollowType() {
		return followerType;
	}

	public void setFollowType(int followType) {
		this.followerType = followType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Double getDayRevenue() {
		return dayRevenue;
	}

	public void setDayRevenue(Double dayRevenue) {
		this.dayRevenue = dayRevenue;
	}
	
	public Double getLastNetworth() {
		return lastNetworth;
	}

	public void setLastNetworth(Double lastNetworth) {
		this.lastNetworth = lastNetworth;
	}

	/**
	 * Returns 0 because no field is a file descriptor, and that is the only content flag
	 * Parcelable defines.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order here is the read order in createFromParcel: a long, then strings, floats and
	 * ints in the listed sequence. Inserting, removing or reordering one write without the
	 * matching read shifts every later field and misreads the rest.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(cacheKey);
		dest.writeString(name);
		dest.writeString(headIcon);
		dest.writeLong(userId);
		dest.writeString(owner);
		dest.writeString(createTime);
		dest.writeFloat(annualYield);
		dest.writeFloat(volatility);
		dest.writeInt(followerNumber);
		dest.writeString(description);
		dest.writeString(styleDes);

		// pStyle is written as a value, so a style that is still null comes back null.
		dest.writeValue(pStyle);
		dest.writeInt(investmentValue);
		dest.writeInt(followerType);
		dest.writeInt(progress);
		// Written last, so createFromParcel reads it last; writeValue adds a type tag, which lets
		// a null ratio survive where writeDouble could not.
		dest.writeValue(concentRatio);
		
	}
	
	/**
	 * Android finds this public static field by its name CREATOR when it rebuilds a PortFolioBase
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<PortFolioBase> CREATOR=new Parcelable.Creator<PortFolioBase>() {
		public PortFolioBase createFromParcel(Parcel source) {
			PortFolioBase pf=new PortFolioBase();
			pf.id=source.readLong();
			pf.cacheKey=source.readString();
			pf.name=source.readString();
			pf.headIcon=source.readString();
			pf.userId=source.readLong();
			pf.owner=source.readString();
			pf.createTime=source.readString();
			pf.annualYield=source.readFloat();
			pf.volatility=source.readFloat();
			pf.followerNumber=source.readInt();
			pf.description=source.readString();
			pf.styleDes=source.readString();
			// readValue(null) uses the default class loader, which is enough for boxed Integer and
			// Double. The cast matches the type that writeValue stored, and a stored null casts to
			// null.
			pf.pStyle=(Integer) source.readValue(null);
			pf.investmentValue=source.readInt();
			pf.followerType=source.readInt();
			pf.progress=source.readInt();
			pf.concentRatio = (Double) source.readValue(null);
			return pf;
		}

		// Android calls this to allocate the array when an array or list of portfolios is
		// unparcelled.
		public PortFolioBase[] newArray(int size) {
			return new PortFolioBase[size];
		}
	};

}
