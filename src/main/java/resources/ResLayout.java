/*
 * Holds int values in ascending order, with layoutA lowest and layoutR highest. As public, static,
 * non-final fields they can be reassigned at runtime and are not constant expressions, so switch
 * case labels cannot use them.
 */
package resources;

public abstract class ResLayout {

	public static int layoutA = 2131492864;
	public static int layoutB = 2131492866;
	public static int layoutC = 2131492867;
	public static int layoutD = 2131492869;
	public static int layoutE = 2131492875;
	public static int layoutF = 2131492876;
	public static int layoutG = 2131492877;
	public static int layoutH = 2131492878;
	public static int layoutI = 2131492879;
	public static int layoutJ = 2131492880;
	public static int layoutK = 2131492881;
	public static int layoutL = 2131492882;
	public static int layoutM = 2131492883;
	public static int layoutN = 2131492885;
	public static int layoutO = 2131492886;
	public static int layoutP = 2131492887;
	public static int layoutQ = 2131492891;
	public static int layoutR = 2131492917;
}
