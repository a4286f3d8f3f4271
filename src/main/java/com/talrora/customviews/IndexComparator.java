package com.talrora.customviews;

import java.util.Comparator;

/**
 * Sorts indexed entries alphabetically by getString, ignoring case.
 */
public class IndexComparator implements Comparator<IndexString> {

	@Override
	public int compare(IndexString lhs, IndexString rhs) {
		return lhs.getString().compareToIgnoreCase(rhs.getString());
	}
}
