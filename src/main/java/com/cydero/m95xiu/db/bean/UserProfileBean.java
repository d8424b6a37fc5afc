package com.cydero.m95xiu.db.bean;

/**
 * Plain profile holder. location has a setter but no getter here, so it can be stored but not read
 * back through this class.
 */
public class UserProfileBean {
	private String userName;
	private String nickName;
	private String avatarUrl;
	private String signature;
	private String location;
	// 照片上传队列 (upload_photo): the row id, album, local photo path, and what the upload returned
	private String photoId;
	private String albumId;
	private String photoPath;
	private String path;
	private String msg;

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the avatarUrl
	 */
	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * @param string the avatarUrl to set
	 */
	public void setAvatarUrl(String string) {
		this.avatarUrl = string;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
