package com.talrora.customviews;

/**
 * Section layout that places the items of a section in columns. Only its id is used, to tell
 * {@link ItemDecorator} which section layouts it decorates.
 */
public class GridSLM {

	public static final int ID = 2;

}
