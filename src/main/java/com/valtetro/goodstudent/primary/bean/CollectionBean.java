/*
 * Plain holder for one collected question. All six fields are Strings that start null.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 我的收藏：一道收藏的题（my/collection/.../find.json 的 content 元素）
 */
public class CollectionBean {
	private String code;
	private String questionCode;
	/**
	 * HTML text; MyCollectionAdapter passes it through Html.fromHtml.
	 */
	private String stem;
	private String questionType;
	private String collectionFrom;
	/**
	 * Kept as a String and shown unformatted after "收藏于 ".
	 */
	private String createAt;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public void setCollectionFrom(String collectionFrom) {
		this.collectionFrom = collectionFrom;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}
}
