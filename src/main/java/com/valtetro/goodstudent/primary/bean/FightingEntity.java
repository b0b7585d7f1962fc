/*
 * Read-only paper data: name, total score, time limit and question list.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.List;

/**
 * 一张试卷（test/getTest）。examTime 单位是分钟
 */
public class FightingEntity {
	private String examName;
	/**
	 * A float, so a total such as 99.5 is kept.
	 */
	private float totalScore;
	private int examTime;
	private List<FightExerciseEntity> questions;

	public String getExamName() {
		return examName;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public int getExamTime() {
		return examTime;
	}

	public List<FightExerciseEntity> getQuestions() {
		return questions;
	}
}
