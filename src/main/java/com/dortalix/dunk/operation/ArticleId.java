/*
 * Holds process-wide static state: a current string in now, and four named slots (headLines,
 * superior, opinion, goods). Each slot has a string plus a C and a P flag, which its setter sets
 * together. clearStr turns off only the C flag of the first slot whose string equals its argument.
 */
package com.dortalix.dunk.operation;

public class ArticleId {

	private static String now = "";

	private static String headLines = "";
	private static String superior = "";
	private static String opinion = "";
	private static String goods = "";

	/**
	 * Flag pairs follow the slot initials: isHC and isHP belong to headLines, isSC and isSP to
	 * superior, and so on, each read through its own getter.
	 */
	private static boolean isHC = false;
	private static boolean isHP = false;
	private static boolean isSC = false;
	private static boolean isSP = false;
	private static boolean isOC = false;
	private static boolean isOP = false;
	private static boolean isGC = false;
	private static boolean isGP = false;

	public static void setNow(String n) {
		now = n;
	}

	public static String getNow() {
		return now;
	}

	public static void setHeadLines(String str, boolean c, boolean p) {
		headLines = str;
		isHC = c;
		isHP = p;
	}

	public static void setSuperior(String str, boolean c, boolean p) {
		superior = str;
		isSC = c;
		isSP = p;
	}

	public static void setOpinion(String str, boolean c, boolean p) {
		opinion = str;
		isOC = c;
		isOP = p;
	}

	public static void setGoods(String str, boolean c, boolean p) {
		goods = str;
		isGC = c;
		isGP = p;
	}

	/**
	 * Slots are checked in the order headLines, superior, opinion, goods, and only the first match
	 * is cleared. A string stored in two slots therefore clears just the earlier one, P flags are
	 * never touched, and a null argument throws NullPointerException.
	 */
	public static void clearStr(String str) {
		if (str.equals(headLines)) {
			isHC = false;
		} else if (str.equals(superior)) {
			isSC = false;
		} else if (str.equals(opinion)) {
			isOC = false;
		} else if (str.equals(goods)) {
			isGC = false;
		}
	}

	public static String getHeadLines() {
		return headLines;
	}

	public static String getSuperior() {
		return superior;
	}

	public static String getOpinion() {
		return opinion;
	}

	public static String getGoods() {
		return goods;
	}

	public static boolean getHeadLinesC() {
		return isHC;
	}

	public static boolean getHeadLinesP() {
		return isHP;
	}

	public static boolean getSuperiorC() {
		return isSC;
	}

	public static boolean getSuperiorP() {
		return isSP;
	}

	public static boolean getOpinionC() {
		return isOC;
	}

	public static boolean getOpinionP() {
		return isOP;
	}

	public static boolean getGoodsC() {
		return isGC;
	}

	public static boolean getGoodsP() {
		return isGP;
	}
}
