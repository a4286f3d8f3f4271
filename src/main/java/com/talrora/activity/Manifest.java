package com.talrora.activity;

/**
 * Manifest constant filed are put here , Those are used to code
 */

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.talrora.activity.permission.C2D_MESSAGE";
	}
}
