/*
 * Holds one comment and its author's nickname and picture address, all as strings, with a getter
 * and setter each and no logic.
 */
package com.belrarel.entity;

/**
 * One comment with its author.
 */
public class CommentVO {
	private String commentId;
	private String comment;
	/**
	 * Kept as text; no date format is enforced here.
	 */
	private String createdDate;
	private String headimgurl;
	private String nickname;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
