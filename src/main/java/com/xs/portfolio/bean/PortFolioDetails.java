/*
 * Extends the portfolio summary with daily and year-to-date profit figures, a rank, bull and bear
 * vote counts and a theme list. setBase fills the inherited summary fields from an existing
 * PortFolioBase, and the detail-only fields are set separately. The class replaces both
 * writeToParcel and CREATOR with its own full sequences. Parcelling a details object therefore
 * writes and reads its extra fields after the shared ones and rebuilds a PortFolioDetails rather
 * than the base type.
 */
package com.xs.portfolio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 组合详细信息
 *
 */
public class PortFolioDetails extends PortFolioBase{
	
	private int bullNumber;
	
	private int bearNumber;
	
	/**投资风格**/
	List<ThemeDTO> pThemeList;
	
	/**日收益**/
	private float profitDay;
	
	/**今年以来收益率**/
	private float profitSum;
	
	/**今年以来的排名**/
	private int profitRank;
	
	/**昨日的净值**/
	private Double profitValue;

	
	public int getBullNumber() {
		return bullNumber;
	}

	public void setBullNumber(int bullNumber) {
		this.bullNumber = bullNumber;
	}

	public int getBearNumber() {
		return bearNumber;
	}

	public void setBearNumber(int bearNumber) {
		this.bearNumber = bearNumber;
	}

	public float getProfitDay() {
		return profitDay;
	}

	public void setProfitDay(float profitDay) {
		this.profitDay = profitDay;
	}

	public float getProfitSum() {
		return profitSum;
	}

	public void setProfitSum(float profitSum) {
		this.profitSum = profitSum;
	}

	public int getProfitRank() {
		return profitRank;
	}

	public void setProfitRank(int profitRank) {
		this.profitRank = profitRank;
	}

	public Double getProfitValue() {
		return profitValue;
	}

	public void setProfitValue(Double profitValue) {
		this.profitValue = profitValue;
	}

	public List<ThemeDTO> getpThemeList() {
		return pThemeList;
	}

	public void setpThemeList(List<ThemeDTO> pThemeList) {
		this.pThemeList = pThemeList;
	}

	/**
	 * Copies each summary field through the base's getters onto this object and overwrites what it
	 * held; the detail-only fields keep their current values. base must not be null, because the
	 * first getter call would throw.
	 */
	public void setBase(PortFolioBase base) {
		this.id=base.getId();
		this.name=base.getName();
		this.headIcon=base.getHeadIcon();
		this.owner=base.getOwner();
		this.createTime=base.getCreateTime();
		this.annualYield=base.getAnnualYield();
		this.volatility=base.getVolatility();
		this.followerNumber=base.getFollowerNumber();
		this.description=base.getDescription();
		this.styleDes=base.getStyleDes();
		this.pStyle=base.getpStyle();
		this.followerType=base.getFollowType();
		this.investmentValue=base.getInvestmentValue();
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Repeats the base write order field for field up to progress, then appends the profit and
	 * vote fields; createFromParcel below must read them in this same order.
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
		
		dest.writeFloat(profitDay);
		dest.writeFloat(profitSum);
		dest.writeInt(profitRank);
		dest.writeValue(profitValue);
		
		dest.writeInt(bullNumber);
		dest.writeInt(bearNumber);

		
	}
	
	/**
	 * Declared again here so that Android's lookup by the name CREATOR on this class rebuilds a
	 * PortFolioDetails, with its extra fields, instead of a plain PortFolioBase.
	 */
	public static final Parcelable.Creator<PortFolioDetails> CREATOR=new Parcelable.Creator<PortFolioDetails>() {
		public PortFolioDetails createFromParcel(Parcel source) {
			PortFolioDetails pf=new PortFolioDetails();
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
			pf.pStyle=(Integer)source.readValue(null);
			pf.investmentValue=source.readInt();
			pf.followerType=source.readInt();
			pf.progress=source.readInt();
			pf.profitDay=source.readFloat();
			pf.profitSum=source.readFloat();
			pf.profitRank=source.readInt();
			pf.profitValue=(Double)source.readValue(null);
			pf.bullNumber=source.readInt();
			pf.bearNumber=source.readInt();
			
			return pf;
		}

		public PortFolioDetails[] newArray(int size) {
			return new PortFolioDetails[size];
		}
	};


}
