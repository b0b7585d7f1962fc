/*
 * Models a knowledge tree node. The constructor derives parentCode, topNote and level from the
 * parent and appends the node to the parent's child list, so children keep their build order.
 */
package com.valtetro.goodstudent.primary.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点树的一个节点。level 0 为顶层；topNote 是所在顶层节点的 code；
 * chk 为 "true" 的节点可看视频、做练习。由 TreeDataProvider 建立
 */
public class TreeElement {
	private String code;
	private String name;
	private String parentCode;
	private String chk;
	private String topNote;
	private int level;
	private boolean expanded;
	private TreeElement parent;
	private List<TreeElement> childs = new ArrayList<TreeElement>();

	public TreeElement(String code, String name, String chk, TreeElement parent) {
		this.code = code;
		this.name = name;
		this.chk = chk;
		this.parent = parent;
		// No parent means top level: parentCode takes the same "0" marker the JSON uses, and the
		// node is its own topNote.
		if (parent == null) {
			parentCode = "0";
			topNote = code;
		} else {
			parentCode = parent.code;
			topNote = parent.topNote;
			// Example: a node under a level 1 node gets level 2 and shares that node's topNote.
			level = parent.level + 1;
			parent.childs.add(this);
		}
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getTopNote() {
		return topNote;
	}

	public String getChk() {
		return chk;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Changes this node only; the children's levels are not updated.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Based on the attached children, not on the isleaf column.
	 */
	public boolean isHasChild() {
		return !childs.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public TreeElement getParent() {
		return parent;
	}

	/** 子节点，按 JSON 中的顺序 */
	public List<TreeElement> getChilds() {
		return childs;
	}
}
