package com.cydero.m95xiu.db.bean;

/**
 * Share data holder; shareType and shareFlag are ints with default 0 and no meaning defined in
 * this class.
 */
public class ShareBean {
	private String shareTitle;
	private String shareUrl;
	private String shareContent;
	private String shareImage;
	private int shareType;
	private int shareFlag;

	/**
	 * @return shareTitle
	 */
	public String getShareTitle() {
		return shareTitle;
	}

	/**
	 * @param shareTitle
	 *            the shareTitle to set
	 */
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * @param shareType
	 *            the shareType to set
	 */
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	/**
	 * @return shareContent
	 */
	public String getShareContent() {
		return shareContent;
	}

	/**
	 * @param shareContent
	 *            the shareContent to set
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/**
	 * @param shareFlag
	 *            the shareFlag to set
	 */
	public void setShareFlag(int shareFlag) {
		this.shareFlag = shareFlag;
	}

	/**
	 * @return shareImage
	 */
	public String getShareImage() {
		return shareImage;
	}

	/**
	 * @param shareImage
	 *            the shareImage to set
	 */
	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	/**
	 * @return shareUrl
	 */
	public String getShareUrl() {
		return shareUrl;
	}

	/**
	 * @param shareUrl
	 *            the shareUrl to set
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * @return shareType
	 */
	public int getShareType() {
		return shareType;
	}

	/**
	 * @return shareFlag
	 */
	public int getShareFlag() {
		return shareFlag;
	}

}
