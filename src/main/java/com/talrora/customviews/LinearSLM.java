package com.talrora.customviews;

/**
 * Section layout that stacks the items of a section one below the other. {@link LayoutManager}
 * lays every section out this way.
 */
public class LinearSLM {

	public static final int ID = 1;

}
