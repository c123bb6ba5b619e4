/*
 * Represents one category in a tree, holding a CategoryBean and its child nodes, and parcels the
 * whole subtree. writeToParcel writes the category and then the child list. Each child is itself a
 * ManyTreeNode, so reading rebuilds the subtree recursively through CREATOR.
 */
package com.valvato.app.rosegal.bean.product;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Category tree node. Children start as an empty list, and callers fill it through getChildList.
 */
public class ManyTreeNode implements Parcelable {
	private CategoryBean category;
    private List<ManyTreeNode> children;

	public ManyTreeNode(CategoryBean data) {
		super();
		this.category = data;
        children = new ArrayList<>();
	}

	public CategoryBean getData() {
		return category;
	}

	public List<ManyTreeNode> getChildList() {
		return children;
	}

	/**
	 * A node whose category is null reports no children even when its list is filled.
	 */
	public boolean hasChildren() {
		return category != null && children != null && children.size() > 0;
	}

	@Override
	public String toString() {
		return "ManyTreeNode [data=" + category + ", childList=" + children
				+ "]";
	}

	public static final Creator<ManyTreeNode> CREATOR = new Creator<ManyTreeNode>() {
		public ManyTreeNode createFromParcel(Parcel source) {
			return new ManyTreeNode(source);
		}

		public ManyTreeNode[] newArray(int size) {
			return new ManyTreeNode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.category, 0);
		dest.writeList(this.children);
	}

	/**
	 * The list is created first because readList adds into an existing list; the class loader lets
	 * it find ManyTreeNode's CREATOR for each child.
	 */
	protected ManyTreeNode(Parcel in) {
		this.category = in.readParcelable(CategoryBean.class.getClassLoader());
		this.children = new ArrayList<ManyTreeNode>();
		in.readList(this.children, ManyTreeNode.class.getClassLoader());
	}
}
