/*
 * Holds int values in two ascending runs, and every idExtra value is larger than every value from
 * idA to idZ. The fields are public, static and non-final, so code may reassign them, readers get
 * the current value rather than an inlined constant, and switch case labels cannot use them.
 */
package resources;

public abstract class ResId {

	public static int idExtraA = 2131296494;
	public static int idExtraB = 2131296495;
	public static int idExtraC = 2131296497;
	public static int idExtraD = 2131296498;
	public static int idExtraE = 2131296499;
	public static int idExtraF = 2131296502;

	/**
	 * idA to idZ climb with gaps, from 2131296298 to 2131296476.
	 */
	public static int idA = 2131296298;
	public static int idB = 2131296299;
	public static int idC = 2131296300;
	public static int idD = 2131296303;
	public static int idE = 2131296304;
	public static int idF = 2131296306;
	public static int idG = 2131296310;
	public static int idH = 2131296312;
	public static int idI = 2131296313;
	public static int idJ = 2131296322;
	public static int idK = 2131296350;
	public static int idL = 2131296356;
	public static int idM = 2131296357;
	public static int idN = 2131296362;
	public static int idO = 2131296363;
	public static int idP = 2131296365;
	public static int idQ = 2131296385;
	public static int idR = 2131296418;
	public static int idS = 2131296432;
	public static int idT = 2131296440;
	public static int idU = 2131296441;
	public static int idV = 2131296442;
	public static int idW = 2131296457;
	public static int idX = 2131296464;
	public static int idY = 2131296466;
	public static int idZ = 2131296476;
}
