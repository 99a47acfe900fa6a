/*
 * Holds int values in ascending order as public, static, non-final fields, which code can reassign
 * and switch cannot use as labels.
 */
package resources;

public abstract class ResDimen {

	public static int dimenSizeA = 2131165206;
	public static int dimenSizeB = 2131165207;
	public static int dimenSizeC = 2131165243;
	public static int dimenSizeD = 2131165244;
	public static int dimenSizeE = 2131165245;
	public static int dimenSizeF = 2131165301;
	public static int dimenSizeG = 2131165302;
	public static int dimenSizeH = 2131165304;
	public static int dimenSizeI = 2131165305;
}
