/*
 * Holds two kinds of static data: int fields named by a letter and a suffix, each with a value
 * from 0 to 126, and int arrays whose non-empty members list their values in strictly ascending
 * order. Several arrays share values with each other, and styleableGroupY0 contains every value of
 * ResAttr. Nothing here is final, so any code can reassign a field or overwrite an array element,
 * and every later reader sees the change; the int fields also cannot serve as switch case labels.
 * The class has only static members and is read through them.
 */
package resources;

public abstract class ResStyleable {

	/**
	 * A letter has up to four fields: plain, 0, 1 and 2. From A through S, suffix 1 climbs by one
	 * per letter from 4 to 22, and the suffix-2 value is always one below it.
	 */
	public static int styleableIndexA = 2;
	public static int styleableIndexA0 = 1;
	public static int styleableIndexA1 = 4;
	public static int styleableIndexA2 = 3;

	public static int styleableIndexB = 3;
	/**
	 * B0 is 86, then C0 through M0 run from 116 to 126, one per letter; 126 is the largest value
	 * among these int fields.
	 */
	public static int styleableIndexB0 = 86;
	public static int styleableIndexB1 = 5;
	public static int styleableIndexB2 = 4;

	public static int styleableIndexC = 4;
	public static int styleableIndexC0 = 116;
	public static int styleableIndexC1 = 6;
	public static int styleableIndexC2 = 5;

	public static int styleableIndexD = 5;
	public static int styleableIndexD0 = 117;
	public static int styleableIndexD1 = 7;
	public static int styleableIndexD2 = 6;

	/**
	 * E and F have no plain field, so there is no styleableIndexE or styleableIndexF to read.
	 */
	public static int styleableIndexE0 = 118;
	public static int styleableIndexE1 = 8;
	public static int styleableIndexE2 = 7;

	public static int styleableIndexF0 = 119;
	public static int styleableIndexF1 = 9;
	public static int styleableIndexF2 = 8;

	/**
	 * Has no initializer, so as a static int it holds 0 until something assigns it.
	 */
	public static int styleableIndexG;
	public static int styleableIndexG0 = 120;
	public static int styleableIndexG1 = 10;
	public static int styleableIndexG2 = 9;

	/**
	 * The plain fields restart here, climbing from 1 at H to 7 at N, after A through D held 2 to
	 * 5.
	 */
	public static int styleableIndexH = 1;
	public static int styleableIndexH0 = 121;
	public static int styleableIndexH1 = 11;
	public static int styleableIndexH2 = 10;

	public static int styleableIndexI = 2;
	public static int styleableIndexI0 = 122;
	public static int styleableIndexI1 = 12;
	public static int styleableIndexI2 = 11;

	public static int styleableIndexJ = 3;
	public static int styleableIndexJ0 = 123;
	public static int styleableIndexJ1 = 13;
	public static int styleableIndexJ2 = 12;

	public static int styleableIndexK = 4;
	public static int styleableIndexK0 = 124;
	public static int styleableIndexK1 = 14;
	public static int styleableIndexK2 = 13;

	public static int styleableIndexL = 5;
	public static int styleableIndexL0 = 125;
	public static int styleableIndexL1 = 15;
	public static int styleableIndexL2 = 14;

	public static int styleableIndexM = 6;
	public static int styleableIndexM0 = 126;
	public static int styleableIndexM1 = 16;
	public static int styleableIndexM2 = 15;

	public static int styleableIndexN = 7;
	public static int styleableIndexN1 = 17;
	public static int styleableIndexN2 = 16;

	/**
	 * O and P carry no plain field, and P also has no suffix-0 field.
	 */
	public static int styleableIndexO0 = 0;
	public static int styleableIndexO1 = 18;
	public static int styleableIndexO2 = 17;

	public static int styleableIndexP1 = 19;
	public static int styleableIndexP2 = 18;

	/**
	 * Q through S restart both the plain and the suffix-0 fields: plain runs 1 to 3, suffix 0 runs
	 * 0 to 2, and T0 continues with 3.
	 */
	public static int styleableIndexQ = 1;
	public static int styleableIndexQ0 = 0;
	public static int styleableIndexQ1 = 20;
	public static int styleableIndexQ2 = 19;

	public static int styleableIndexR = 2;
	public static int styleableIndexR0 = 1;
	public static int styleableIndexR1 = 21;
	public static int styleableIndexR2 = 20;

	public static int styleableIndexS = 3;
	public static int styleableIndexS0 = 2;
	public static int styleableIndexS1 = 22;
	public static int styleableIndexS2 = 21;

	/**
	 * After S the suffix-2 run continues alone, one per letter, from 22 at T to 28 at Z and 29 at
	 * styleableIndexLowerA3.
	 */
	public static int styleableIndexT0 = 3;
	public static int styleableIndexT2 = 22;

	public static int styleableIndexU = 0;
	public static int styleableIndexU1 = 1;
	public static int styleableIndexU2 = 23;

	/**
	 * V through X repeat the Q through S pattern, plain 1 to 3 with each suffix 0 one below it,
	 * and Y0 takes 3.
	 */
	public static int styleableIndexV = 1;
	public static int styleableIndexV0 = 0;
	public static int styleableIndexV1 = 5;
	public static int styleableIndexV2 = 24;

	public static int styleableIndexW = 2;
	public static int styleableIndexW0 = 1;
	public static int styleableIndexW1 = 7;
	public static int styleableIndexW2 = 25;

	public static int styleableIndexX = 3;
	public static int styleableIndexX0 = 2;
	public static int styleableIndexX1 = 8;
	public static int styleableIndexX2 = 26;

	public static int styleableIndexY0 = 3;
	public static int styleableIndexY2 = 27;

	public static int styleableIndexZ = 0;
	public static int styleableIndexZ1 = 0;
	public static int styleableIndexZ2 = 28;

	public static int styleableIndexLowerA0 = 1;
	public static int styleableIndexLowerA2 = 2;
	public static int styleableIndexLowerA3 = 29;

	/**
	 * Suffix 1 of the lower-case letters counts from 0 at LowerB to 8 at LowerJ without a gap,
	 * while the plain field runs 0 to 3 from LowerB to LowerE and then jumps to 7.
	 */
	public static int styleableIndexLowerB = 0;
	public static int styleableIndexLowerB0 = 2;
	public static int styleableIndexLowerB1 = 0;

	public static int styleableIndexLowerC = 1;
	public static int styleableIndexLowerC0 = 3;
	public static int styleableIndexLowerC1 = 1;
	/**
	 * Only a few lower-case letters have suffix 3: LowerC, D, F, G, H, J, K and L hold 0, 4, 0, 1,
	 * 2, 0, 1 and 2.
	 */
	public static int styleableIndexLowerC3 = 0;

	public static int styleableIndexLowerD = 2;
	public static int styleableIndexLowerD0 = 4;
	public static int styleableIndexLowerD1 = 2;
	public static int styleableIndexLowerD2 = 0;
	public static int styleableIndexLowerD3 = 4;

	public static int styleableIndexLowerE = 3;
	public static int styleableIndexLowerE0 = 5;
	public static int styleableIndexLowerE1 = 3;
	public static int styleableIndexLowerE2 = 1;

	/**
	 * From LowerF the plain fields keep rising with gaps up to 28 at LowerS: 7, 9, 10, 12, 13, 14,
	 * 15, 17, 20, 22, 25, 26, 27, 28.
	 */
	public static int styleableIndexLowerF = 7;
	public static int styleableIndexLowerF0 = 6;
	public static int styleableIndexLowerF1 = 4;
	public static int styleableIndexLowerF3 = 0;

	public static int styleableIndexLowerG = 9;
	public static int styleableIndexLowerG1 = 5;
	public static int styleableIndexLowerG3 = 1;

	/**
	 * Suffix 0 restarts here at 1 and climbs by one per letter to 15 at LowerV; LowerG has no
	 * suffix-0 field.
	 */
	public static int styleableIndexLowerH = 10;
	public static int styleableIndexLowerH0 = 1;
	public static int styleableIndexLowerH1 = 6;
	public static int styleableIndexLowerH2 = 0;
	public static int styleableIndexLowerH3 = 2;

	public static int styleableIndexLowerI = 12;
	public static int styleableIndexLowerI0 = 2;
	public static int styleableIndexLowerI1 = 7;
	public static int styleableIndexLowerI2 = 1;

	public static int styleableIndexLowerJ = 13;
	public static int styleableIndexLowerJ0 = 3;
	public static int styleableIndexLowerJ1 = 8;
	public static int styleableIndexLowerJ2 = 2;
	public static int styleableIndexLowerJ3 = 0;

	public static int styleableIndexLowerK = 14;
	public static int styleableIndexLowerK0 = 4;
	public static int styleableIndexLowerK2 = 3;
	public static int styleableIndexLowerK3 = 1;

	public static int styleableIndexLowerL = 15;
	public static int styleableIndexLowerL0 = 5;
	public static int styleableIndexLowerL2 = 4;
	public static int styleableIndexLowerL3 = 2;

	public static int styleableIndexLowerM = 17;
	public static int styleableIndexLowerM0 = 6;
	public static int styleableIndexLowerM1 = 0;

	public static int styleableIndexLowerN = 20;
	public static int styleableIndexLowerN0 = 7;
	public static int styleableIndexLowerN1 = 1;

	public static int styleableIndexLowerO = 22;
	public static int styleableIndexLowerO0 = 8;
	public static int styleableIndexLowerO2 = 0;

	public static int styleableIndexLowerP = 25;
	public static int styleableIndexLowerP0 = 9;
	public static int styleableIndexLowerP1 = 0;
	public static int styleableIndexLowerP2 = 1;

	public static int styleableIndexLowerQ = 26;
	public static int styleableIndexLowerQ0 = 10;
	public static int styleableIndexLowerQ1 = 1;
	public static int styleableIndexLowerQ2 = 2;

	/**
	 * From LowerQ to LowerU suffix 1 counts 1 to 5, and from LowerR to LowerW suffix 2 counts 10
	 * to 15.
	 */
	public static int styleableIndexLowerR = 27;
	public static int styleableIndexLowerR0 = 11;
	public static int styleableIndexLowerR1 = 2;
	public static int styleableIndexLowerR2 = 10;

	public static int styleableIndexLowerS = 28;
	public static int styleableIndexLowerS0 = 12;
	public static int styleableIndexLowerS1 = 3;
	public static int styleableIndexLowerS2 = 11;

	public static int styleableIndexLowerT0 = 13;
	public static int styleableIndexLowerT1 = 4;
	public static int styleableIndexLowerT2 = 12;

	public static int styleableIndexLowerU = 0;
	public static int styleableIndexLowerU0 = 14;
	public static int styleableIndexLowerU1 = 5;
	public static int styleableIndexLowerU2 = 13;

	public static int styleableIndexLowerV0 = 15;
	public static int styleableIndexLowerV2 = 14;

	/**
	 * LowerW0 jumps to 18 and LowerX0 to 19, past the run that ends at 15 with LowerV0.
	 */
	public static int styleableIndexLowerW = 0;
	public static int styleableIndexLowerW0 = 18;
	public static int styleableIndexLowerW1 = 0;
	public static int styleableIndexLowerW2 = 15;

	public static int styleableIndexLowerX0 = 19;
	public static int styleableIndexLowerX1 = 1;

	public static int styleableIndexLowerY1 = 2;
	public static int styleableIndexLowerY2 = 0;

	/**
	 * LowerZ and LowerZ0 both hold 0, the same value styleableIndexG has by default.
	 */
	public static int styleableIndexLowerZ = 0;
	public static int styleableIndexLowerZ0 = 0;
	public static int styleableIndexLowerZ1 = 3;
	public static int styleableIndexLowerZ2 = 2;

	/**
	 * Each non-empty array below is strictly ascending, which is the order Arrays.binarySearch
	 * requires. This one shares 2130968779 with styleableGroupG2 and styleableGroupX2.
	 */
	public static int[] styleableGroupLowerA = {
			2130968630,
			2130968631,
			2130968632,
			2130968675,
			2130968676,
			2130968677,
			2130968678,
			2130968679,
			2130968680,
			2130968682,
			2130968687,
			2130968688,
			2130968707,
			2130968725,
			2130968726,
			2130968727,
			2130968728,
			2130968729,
			2130968736,
			2130968739,
			2130968759,
			2130968767,
			2130968779,
			2130968782,
			2130968783,
			2130968812,
			2130968815,
			2130968843,
			2130968852
	};

	/**
	 * Holds one value, 16842931, which is also the first value of styleableGroupK1.
	 */
	public static int[] styleableGroupT = {
			16842931
	};

	public static int[] styleableGroupV = {
			16843071
	};

	/**
	 * Zero-length, so any indexed read throws ArrayIndexOutOfBoundsException and a loop over it
	 * does nothing; styleableGroupO is the same.
	 */
	public static int[] styleableGroupX = {
	};

	/**
	 * Every value here except 2130968658 also appears in styleableGroupLowerA.
	 */
	public static int[] styleableGroupY = {
			2130968630,
			2130968631,
			2130968658,
			2130968725,
			2130968815,
			2130968852
	};

	public static int[] styleableGroupE = {
			2130968709,
			2130968737
	};

	/**
	 * The first value, 16842994, is shared with styleableGroupI3.
	 */
	public static int[] styleableGroupF = {
			16842994,
			2130968644,
			2130968645,
			2130968748,
			2130968749,
			2130968764,
			2130968802,
			2130968803
	};

	public static int[] styleableGroupO = {
	};

	public static int[] styleableGroupP = {
			16843033,
			2130968808,
			2130968841,
			2130968842
	};

	/**
	 * 16843074 also appears in styleableGroupM2.
	 */
	public static int[] styleableGroupTU = {
			16843074,
			2130968838,
			2130968839,
			2130968840
	};

	/**
	 * 16842804 heads both this array and styleableGroupG0.
	 */
	public static int[] styleableGroupYU = {
			16842804,
			16843117,
			16843118,
			16843119,
			16843120,
			16843666,
			16843667
	};

	/**
	 * Shares 2130968712, 2130968721, 2130968821 and 2130968832 with styleableGroupN2, where they
	 * are the last four entries.
	 */
	public static int[] styleableGroupG0 = {
			16842804,
			2130968625,
			2130968626,
			2130968627,
			2130968628,
			2130968629,
			2130968692,
			2130968693,
			2130968694,
			2130968695,
			2130968697,
			2130968698,
			2130968699,
			2130968700,
			2130968708,
			2130968710,
			2130968712,
			2130968721,
			2130968741,
			2130968743,
			2130968821,
			2130968832
	};

	/**
	 * Every value held by a ResAttr field appears in this array as well, alongside many others;
	 * its second value, 16842926, also opens styleableGroupT1.
	 */
	public static int[] styleableGroupY0 = {
			16842839,
			16842926,
			2130968576,
			2130968577,
			2130968578,
			2130968579,
			2130968580,
			2130968581,
			2130968582,
			2130968583,
			2130968584,
			2130968585,
			2130968586,
			2130968587,
			2130968588,
			2130968590,
			2130968591,
			2130968592,
			2130968593,
			2130968594,
			2130968595,
			2130968596,
			2130968597,
			2130968598,
			2130968599,
			2130968600,
			2130968601,
			2130968602,
			2130968603,
			2130968604,
			2130968605,
			2130968606,
			2130968607,
			2130968608,
			2130968611,
			2130968615,
			2130968616,
			2130968617,
			2130968618,
			2130968624,
			2130968636,
			2130968637,
			2130968638,
			2130968639,
			2130968640,
			2130968641,
			2130968647,
			2130968648,
			2130968654,
			2130968655,
			2130968662,
			2130968663,
			2130968664,
			2130968665,
			2130968666,
			2130968667,
			2130968668,
			2130968669,
			2130968670,
			2130968672,
			2130968681,
			2130968684,
			2130968685,
			2130968686,
			2130968689,
			2130968691,
			2130968702,
			2130968703,
			2130968704,
			2130968705,
			2130968706,
			2130968727,
			2130968735,
			2130968744,
			2130968745,
			2130968746,
			2130968747,
			2130968750,
			2130968751,
			2130968752,
			2130968753,
			2130968754,
			2130968755,
			2130968756,
			2130968757,
			2130968758,
			2130968775,
			2130968776,
			2130968777,
			2130968778,
			2130968780,
			2130968787,
			2130968788,
			2130968789,
			2130968790,
			2130968794,
			2130968795,
			2130968796,
			2130968797,
			2130968805,
			2130968806,
			2130968819,
			2130968822,
			2130968823,
			2130968824,
			2130968825,
			2130968826,
			2130968827,
			2130968828,
			2130968829,
			2130968830,
			2130968831,
			2130968853,
			2130968854,
			2130968855,
			2130968856,
			2130968862,
			2130968864,
			2130968865,
			2130968866,
			2130968867,
			2130968868,
			2130968869,
			2130968870,
			2130968871,
			2130968872,
			2130968873
	};

	public static int[] styleableGroupN0 = {
			2130968619
	};

	public static int[] styleableGroupP0 = {
			16843016,
			2130968651,
			2130968652,
			2130968653
	};

	public static int[] styleableGroupU0 = {
			16843015,
			2130968642,
			2130968649,
			2130968650
	};

	public static int[] styleableGroupZ0 = {
			2130968622,
			2130968623,
			2130968635,
			2130968661,
			2130968696,
			2130968723,
			2130968804,
			2130968834
	};

	/**
	 * 16842927 is shared with styleableGroupX2.
	 */
	public static int[] styleableGroupA1 = {
			16842927,
			16842948,
			16843046,
			16843047,
			16843048,
			2130968688,
			2130968690,
			2130968762,
			2130968800
	};

	public static int[] styleableGroupK1 = {
			16842931,
			16842996,
			16842997,
			16843137
	};

	public static int[] styleableGroupL1 = {
			16843436,
			16843437
	};

	/**
	 * Five of its six values, all but 16843232, also appear in styleableGroupV1.
	 */
	public static int[] styleableGroupO1 = {
			16842766,
			16842960,
			16843156,
			16843230,
			16843231,
			16843232
	};

	public static int[] styleableGroupV1 = {
			16842754,
			16842766,
			16842960,
			16843014,
			16843156,
			16843230,
			16843231,
			16843233,
			16843234,
			16843235,
			16843236,
			16843237,
			16843375,
			2130968589,
			2130968609,
			2130968610,
			2130968621,
			2130968674,
			2130968730,
			2130968731,
			2130968769,
			2130968799,
			2130968857
	};

	public static int[] styleableGroupT1 = {
			16842926,
			16843052,
			16843053,
			16843054,
			16843055,
			16843056,
			16843057,
			2130968781,
			2130968810
	};

	/**
	 * 16843126 is shared with styleableGroupG2.
	 */
	public static int[] styleableGroupY1 = {
			16843126,
			16843465,
			2130968770
	};

	public static int[] styleableGroupB2 = {
			2130968809
	};

	public static int[] styleableGroupC2 = {
			2130968771,
			2130968774
	};

	/**
	 * 16842970 is shared with styleableGroupB3.
	 */
	public static int[] styleableGroupF2 = {
			16842970,
			16843039,
			16843296,
			16843364,
			2130968657,
			2130968673,
			2130968683,
			2130968724,
			2130968732,
			2130968742,
			2130968784,
			2130968785,
			2130968792,
			2130968793,
			2130968811,
			2130968816,
			2130968863
	};

	public static int[] styleableGroupG2 = {
			16842930,
			16843126,
			16843131,
			16843362,
			2130968779
	};

	public static int[] styleableGroupM2 = {
			16843044,
			16843045,
			16843074,
			2130968801,
			2130968807,
			2130968817,
			2130968818,
			2130968820,
			2130968835,
			2130968836,
			2130968837,
			2130968858,
			2130968859,
			2130968860
	};

	public static int[] styleableGroupN2 = {
			16842901,
			16842902,
			16842903,
			16842904,
			16842906,
			16842907,
			16843105,
			16843106,
			16843107,
			16843108,
			16843692,
			16844165,
			2130968712,
			2130968721,
			2130968821,
			2130968832
	};

	/**
	 * Shares 2130968675 to 2130968680, 2130968759, 2130968779, 2130968812 and 2130968843 with
	 * styleableGroupLowerA.
	 */
	public static int[] styleableGroupX2 = {
			16842927,
			16843072,
			2130968643,
			2130968659,
			2130968660,
			2130968675,
			2130968676,
			2130968677,
			2130968678,
			2130968679,
			2130968680,
			2130968759,
			2130968760,
			2130968761,
			2130968763,
			2130968765,
			2130968766,
			2130968779,
			2130968812,
			2130968813,
			2130968814,
			2130968843,
			2130968844,
			2130968845,
			2130968846,
			2130968847,
			2130968848,
			2130968849,
			2130968850,
			2130968851
	};

	public static int[] styleableGroupB3 = {
			16842752,
			16842970,
			2130968772,
			2130968773,
			2130968833
	};

	public static int[] styleableGroupE3 = {
			16842964,
			2130968633,
			2130968634
	};

	/**
	 * 16842960 is shared with styleableGroupO1 and styleableGroupV1, and 16842994 with
	 * styleableGroupF.
	 */
	public static int[] styleableGroupI3 = {
			16842960,
			16842994,
			16842995
	};
}
