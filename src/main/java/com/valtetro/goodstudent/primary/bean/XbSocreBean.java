/*
 * Holds the talent ranking reply as two rank strings, top and mytop, with getters only.
 */
package com.valtetro.goodstudent.primary.bean;

/**
 * 学霸天赋排名（xbplan/myxbplan/{userName}/getsocre.json）：top 全部排名，mytop 朋友排名（"-1" 为无）
 */
public class XbSocreBean {
	private String top;
	private String mytop;

	public String getTop() {
		return top;
	}

	public String getMytop() {
		return mytop;
	}
}
