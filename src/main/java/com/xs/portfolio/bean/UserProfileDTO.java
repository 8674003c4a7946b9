/*
 * Holds a user's editable profile: id, nick name, remote image url, an optional local avatar
 * bitmap, intro, birth date, industry and themes. UserService.loadProfile parses a server reply
 * into it, and UserService.profile hands one to buildParams for saving.
 */
package com.xs.portfolio.bean;

import android.graphics.Bitmap;
import java.util.List;

/**
 * 用户资料
 */
public class UserProfileDTO {

	/**
	 * Boxed, so a profile built locally can exist before it has a user id.
	 */
	private Long userId;

	private String nickName;

	private String profileImageUrl;

	/**
	 * 本地头像
	 */
	private Bitmap avatar;

	private String intro;

	private String birthDate;

	/**
	 * The industry text and industryId are set separately; nothing here keeps the two in step, so
	 * callers change both together.
	 */
	private String industry;

	private Long industryId;

	/**
	 * 投资风格
	 */
	private Integer style;

	/**
	 * The list is stored and returned as given, not copied, so changes through either reference
	 * show up in the profile; it is null until set.
	 */
	private List<ThemeDTO> themes;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	/**
	 * A Bitmap held in memory beside the url; the two are independent and neither replaces the
	 * other here.
	 */
	public Bitmap getAvatar() {
		return avatar;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public Long getIndustryId() {
		return industryId;
	}

	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	public Integer getStyle() {
		return style;
	}

	public void setStyle(Integer style) {
		this.style = style;
	}

	public List<ThemeDTO> getThemes() {
		return themes;
	}

	public void setThemes(List<ThemeDTO> themes) {
		this.themes = themes;
	}
}
