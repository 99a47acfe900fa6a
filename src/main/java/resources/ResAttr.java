/*
 * Holds int values in two runs, attrExtra and attrSet, each in ascending order. Every value here
 * also appears in ResStyleable.styleableGroupY0. The fields are public, static and non-final, so
 * any code can reassign them and switch case labels cannot use them.
 */
package resources;

public abstract class ResAttr {

	/**
	 * The attrExtra run lies entirely above the attrSet run, from 2130968750 to 2130968854.
	 */
	public static int attrExtraA = 2130968750;
	public static int attrExtraB = 2130968776;
	public static int attrExtraC = 2130968787;
	public static int attrExtraD = 2130968788;
	public static int attrExtraE = 2130968795;
	public static int attrExtraF = 2130968806;
	public static int attrExtraG = 2130968853;
	public static int attrExtraH = 2130968854;

	/**
	 * attrSet climbs with gaps from 2130968578 at A to 2130968735 at Z.
	 */
	public static int attrSetA = 2130968578;
	public static int attrSetB = 2130968579;
	public static int attrSetC = 2130968581;
	public static int attrSetD = 2130968585;
	public static int attrSetE = 2130968586;
	public static int attrSetF = 2130968600;
	public static int attrSetG = 2130968604;
	public static int attrSetH = 2130968607;
	public static int attrSetI = 2130968608;
	public static int attrSetJ = 2130968616;
	public static int attrSetK = 2130968617;
	public static int attrSetL = 2130968618;
	public static int attrSetM = 2130968624;
	public static int attrSetN = 2130968647;
	public static int attrSetO = 2130968654;
	public static int attrSetP = 2130968655;
	public static int attrSetQ = 2130968662;
	public static int attrSetR = 2130968664;
	public static int attrSetS = 2130968665;
	public static int attrSetT = 2130968666;
	public static int attrSetU = 2130968667;
	public static int attrSetV = 2130968672;
	public static int attrSetW = 2130968686;
	public static int attrSetX = 2130968702;
	public static int attrSetY = 2130968706;
	public static int attrSetZ = 2130968735;
}
