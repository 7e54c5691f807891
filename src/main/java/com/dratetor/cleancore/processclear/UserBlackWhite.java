/*
 * Holds one package's kill choice from the user: 1 kill, 0 keep, and -1, the default, when no
 * choice has been made.
 */
package com.dratetor.cleancore.processclear;

public final class UserBlackWhite{
	public static final int USER_SELECT_NONE = -1;
	public static final int USER_SELECT_KILL = 1;
	public static final int USER_SELECT_DONT_KILL = 0;

	public String packageName;
	public int userSelection = USER_SELECT_NONE;

	@Override
	public String toString() {
		return super.toString();
	}
		
}
