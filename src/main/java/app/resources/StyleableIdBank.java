/*
 * Holds int arrays of large integer identifiers and many small int constants, all as static final
 * fields with no methods, so nothing here runs beyond class initialization. Every array lists its
 * values in strictly ascending order, and where an array mixes magnitudes, the values near 16.8
 * million come before those near 2.13 billion. The small constants range from 0 to 126, and many
 * of them share a value. The class itself does not tie any constant to any array.
 */
package app.resources;

	public final class StyleableIdBank {
		/**
		 * Has 29 entries, all of the larger magnitude. Five of them (2130903100, 2130903107,
		 * 2130903463, 2130903857, 2130903959) also appear in attrGroupX, and ten appear in
		 * attrGroupK2. Each array holds its own copy of these literals, so editing a value in one
		 * array leaves the others unchanged. Because final fixes only the array reference, any
		 * code with access can still reassign elements, and every reader then sees the change.
		 */
		public static final int [] attrGroupA = {2130903100,2130903107,2130903108,2130903256,2130903257,2130903258,2130903259,2130903260,2130903261,2130903299,2130903318,2130903319,2130903344,2130903463,2130903470,2130903476,2130903477,2130903480,2130903493,2130903511,2130903621,2130903709,2130903757,2130903764,2130903765,2130903853,2130903857,2130903947,2130903959};
		/**
		 * These primitive fields with literal initializers are compile-time constants, so Java
		 * inlines them into each class that refers to them, and a changed value reaches those
		 * classes only after they are recompiled. Several names share a value: attrIdA, attrIdH,
		 * attrIdP, attrIdU and attrIdZ are all 3. A value on its own therefore does not say which
		 * constant produced it.
		 */
		public static final int attrIdA=3;
		/**
		 * The 0-suffixed run from attrIdA0 through attrIdJ0 climbs by one from 117 to 126. That
		 * 126 is the largest value in the class, and it is also the last valid index of the
		 * 127-entry attrGroupV0.
		 */
		public static final int attrIdA0=117;
		/**
		 * The 1-suffixed run from attrIdA1 through attrIdN1 climbs by one from 9 to 22 without
		 * skipping a value.
		 */
		public static final int attrIdA1=9;
		/**
		 * The 2-suffixed values go 2, 3, 4, 5 through attrIdD2, jump to 10 at attrIdE2 and climb
		 * to 15 at attrIdJ2. A second run restarts at attrIdL2 = 0, skips 1, and rises by one from
		 * attrIdM2 = 2 to attrIdZ2 = 15, so between the two runs the values 2 to 5 and 10 to 15
		 * each appear twice.
		 */
		public static final int attrIdA2=2;
		public static final int attrIdB=4;
		public static final int attrIdB0=118;
		public static final int attrIdB1=10;
		public static final int attrIdB2=3;
		public static final int attrIdC=5;
		public static final int attrIdC0=119;
		public static final int attrIdC1=11;
		public static final int attrIdC2=4;
		public static final int attrIdD0=120;
		public static final int attrIdD1=12;
		public static final int attrIdD2=5;
		/**
		 * The unsuffixed single-letter values restart from 0 here after attrIdC = 5, and they
		 * restart again at attrIdN (1), attrIdR (0) and attrIdW (0), so declaration order does not
		 * give increasing values.
		 */
		public static final int attrIdE=0;
		public static final int attrIdE0=121;
		public static final int attrIdE1=13;
		public static final int attrIdE2=10;
		public static final int attrIdF=1;
		public static final int attrIdF0=122;
		public static final int attrIdF1=14;
		public static final int attrIdF2=11;
		public static final int attrIdG=2;
		public static final int attrIdG0=123;
		public static final int attrIdG1=15;
		public static final int attrIdG2=12;
		public static final int attrIdH=3;
		public static final int attrIdH0=124;
		public static final int attrIdH1=16;
		public static final int attrIdH2=13;
		public static final int attrIdI=4;
		public static final int attrIdI0=125;
		public static final int attrIdI1=17;
		public static final int attrIdI2=14;
		public static final int attrIdJ=5;
		public static final int attrIdJ0=126;
		public static final int attrIdJ1=18;
		public static final int attrIdJ2=15;
		public static final int attrIdK=6;
		public static final int attrIdK1=19;
		public static final int attrIdL=7;
		/**
		 * From attrIdL0 on, the 0-suffixed values drop back to small numbers, far below the 117 to
		 * 126 run above. They restart at 0 several times, at attrIdL0, attrIdN0, attrIdS0 and
		 * attrIdX0.
		 */
		public static final int attrIdL0=0;
		public static final int attrIdL1=20;
		public static final int attrIdL2=0;
		public static final int attrIdM1=21;
		public static final int attrIdM2=2;
		public static final int attrIdN=1;
		public static final int attrIdN0=0;
		public static final int attrIdN1=22;
		public static final int attrIdN2=3;
		public static final int attrIdO=2;
		public static final int attrIdO0=1;
		public static final int attrIdO2=4;
		public static final int attrIdP=3;
		public static final int attrIdP0=2;
		public static final int attrIdP1=1;
		public static final int attrIdP2=5;
		public static final int attrIdQ0=3;
		public static final int attrIdQ1=5;
		public static final int attrIdQ2=6;
		public static final int attrIdR=0;
		public static final int attrIdR1=7;
		public static final int attrIdR2=7;
		public static final int attrIdS=1;
		public static final int attrIdS0=0;
		public static final int attrIdS1=8;
		public static final int attrIdS2=8;
		public static final int attrIdT=2;
		public static final int attrIdT0=1;
		public static final int attrIdT2=9;
		public static final int attrIdU=3;
		public static final int attrIdU0=2;
		public static final int attrIdU1=0;
		public static final int attrIdU2=10;
		public static final int attrIdV0=3;
		public static final int attrIdV1=2;
		public static final int attrIdV2=11;
		public static final int attrIdW=0;
		public static final int attrIdW2=12;
		public static final int attrIdX=1;
		public static final int attrIdX0=0;
		public static final int attrIdX1=0;
		public static final int attrIdX2=13;
		public static final int attrIdY=2;
		public static final int attrIdY0=1;
		public static final int attrIdY1=1;
		public static final int attrIdY2=14;
		public static final int attrIdZ=3;
		public static final int attrIdZ0=2;
		public static final int attrIdZ2=15;
		/**
		 * The two-letter group adds a 3 suffix whose values climb by one from attrIdLa3 = 16 to
		 * attrIdNn3 = 29.
		 */
		public static final int attrIdLa0=4;
		public static final int attrIdLa1=3;
		public static final int attrIdLa2=0;
		public static final int attrIdLa3=16;
		/**
		 * The unsuffixed two-letter values rise with gaps from attrIdLb = 0 to attrIdSs = 28, for
		 * example 3 at attrIdLe, then 7 at attrIdLf and 9 at attrIdLg. The top value, 28, is the
		 * last valid index of the 29-entry attrGroupA.
		 */
		public static final int attrIdLb=0;
		public static final int attrIdLb0=5;
		public static final int attrIdLb1=4;
		public static final int attrIdLb2=1;
		public static final int attrIdLb3=17;
		public static final int attrIdLc=1;
		public static final int attrIdLc0=6;
		public static final int attrIdLc1=5;
		public static final int attrIdLc2=2;
		public static final int attrIdLc3=18;
		public static final int attrIdLd=2;
		public static final int attrIdLd1=6;
		public static final int attrIdLd2=3;
		public static final int attrIdLd3=19;
		public static final int attrIdLe=3;
		public static final int attrIdLe0=1;
		public static final int attrIdLe1=7;
		public static final int attrIdLe2=4;
		public static final int attrIdLe3=20;
		public static final int attrIdLf=7;
		public static final int attrIdLf0=2;
		public static final int attrIdLf1=8;
		public static final int attrIdLf2=5;
		public static final int attrIdLf3=21;
		public static final int attrIdLg=9;
		public static final int attrIdLg0=3;
		public static final int attrIdLg2=6;
		public static final int attrIdLg3=22;
		public static final int attrIdLh=10;
		public static final int attrIdLh0=4;
		public static final int attrIdLh1=0;
		public static final int attrIdLh2=7;
		public static final int attrIdLh3=23;
		public static final int attrIdLi=12;
		public static final int attrIdLi0=5;
		public static final int attrIdLi1=1;
		public static final int attrIdLi2=8;
		public static final int attrIdLi3=24;
		public static final int attrIdLj=13;
		public static final int attrIdLj0=6;
		public static final int attrIdLj2=9;
		public static final int attrIdLj3=25;
		public static final int attrIdLk=14;
		public static final int attrIdLk0=7;
		public static final int attrIdLk1=0;
		public static final int attrIdLk2=10;
		public static final int attrIdLk3=26;
		public static final int attrIdLl=15;
		public static final int attrIdLl0=8;
		public static final int attrIdLl1=1;
		public static final int attrIdLl2=11;
		public static final int attrIdLl3=27;
		public static final int attrIdMm=17;
		public static final int attrIdMm0=9;
		public static final int attrIdMm1=2;
		public static final int attrIdMm2=12;
		public static final int attrIdMm3=28;
		public static final int attrIdNn=20;
		public static final int attrIdNn0=10;
		public static final int attrIdNn1=3;
		public static final int attrIdNn2=13;
		public static final int attrIdNn3=29;
		public static final int attrIdOo=22;
		public static final int attrIdOo0=11;
		public static final int attrIdOo1=4;
		public static final int attrIdOo2=14;
		public static final int attrIdPp=25;
		public static final int attrIdPp0=12;
		public static final int attrIdPp1=5;
		public static final int attrIdPp2=15;
		/**
		 * After attrIdNn3 the 3-suffixed values restart at 0 with attrIdPp3 and jump to 4 at
		 * attrIdQq3. They then run 0, 1, 2 twice, once from attrIdSs3 to attrIdUu3 and again from
		 * attrIdWw3 to attrIdYy3.
		 */
		public static final int attrIdPp3=0;
		public static final int attrIdQq=26;
		public static final int attrIdQq0=13;
		public static final int attrIdQq2=16;
		public static final int attrIdQq3=4;
		public static final int attrIdRr=27;
		public static final int attrIdRr0=14;
		public static final int attrIdRr1=0;
		public static final int attrIdSs=28;
		public static final int attrIdSs0=15;
		public static final int attrIdSs1=1;
		public static final int attrIdSs2=0;
		public static final int attrIdSs3=0;
		public static final int attrIdTt0=18;
		public static final int attrIdTt1=2;
		public static final int attrIdTt2=1;
		public static final int attrIdTt3=1;
		public static final int attrIdUu=0;
		public static final int attrIdUu0=19;
		public static final int attrIdUu1=3;
		public static final int attrIdUu2=2;
		public static final int attrIdUu3=2;
		public static final int attrIdVv1=4;
		public static final int attrIdVv2=3;
		public static final int attrIdWw=0;
		public static final int attrIdWw0=0;
		public static final int attrIdWw1=5;
		public static final int attrIdWw2=4;
		public static final int attrIdWw3=0;
		public static final int attrIdXx0=1;
		public static final int attrIdXx1=6;
		public static final int attrIdXx3=1;
		public static final int attrIdYy=0;
		/**
		 * attrIdYy0 = 86 and attrIdZz0 = 116 break from the small 0-suffixed values just before
		 * them (attrIdXx0 = 1), so neighbouring declarations are no guide to a value's size.
		 */
		public static final int attrIdYy0=86;
		public static final int attrIdYy1=7;
		public static final int attrIdYy2=0;
		public static final int attrIdYy3=2;
		public static final int attrIdZz=2;
		public static final int attrIdZz0=116;
		public static final int attrIdZz1=8;
		public static final int attrIdZz2=1;
		/**
		 * attrGroupT, attrGroupV and attrGroupK0 each hold one entry, so 0 is their only valid
		 * index.
		 */
		public static final int [] attrGroupT = {16842931};
		public static final int [] attrGroupV = {16843071};
		public static final int [] attrGroupX = {2130903100,2130903107,2130903218,2130903463,2130903857,2130903959};
		public static final int [] attrGroupD = {16842994,2130903154,2130903155,2130903610,2130903611,2130903705,2130903810,2130903812};
		public static final int [] attrGroupM = {16843033,2130903825,2130903945,2130903946};
		public static final int [] attrGroupQ = {16843074,2130903941,2130903942,2130903943};
		/**
		 * Holds seven values, all of the smaller magnitude. Its first value, 16842804, also opens
		 * attrGroupD0.
		 */
		public static final int [] attrGroupV2 = {16842804,16843117,16843118,16843119,16843120,16843666,16843667};
		/**
		 * Has 22 entries, and its last four (2130903441, 2130903450, 2130903897, 2130903925) are
		 * also the last four of attrGroupX2.
		 */
		public static final int [] attrGroupD0 = {16842804,2130903094,2130903095,2130903096,2130903097,2130903098,2130903328,2130903329,2130903330,2130903331,2130903333,2130903334,2130903335,2130903336,2130903347,2130903419,2130903441,2130903450,2130903534,2130903603,2130903897,2130903925};
		/**
		 * With 127 entries, this is the longest array here. The two smaller values come first,
		 * followed by 125 larger ones ending at 2130904023.
		 */
		public static final int [] attrGroupV0 = {16842839,16842926,2130903040,2130903041,2130903042,2130903043,2130903044,2130903045,2130903046,2130903047,2130903048,2130903049,2130903050,2130903051,2130903052,2130903054,2130903055,2130903056,2130903057,2130903058,2130903059,2130903060,2130903061,2130903062,2130903063,2130903064,2130903065,2130903066,2130903067,2130903068,2130903069,2130903070,2130903071,2130903072,2130903076,2130903077,2130903078,2130903079,2130903080,2130903093,2130903130,2130903147,2130903148,2130903149,2130903150,2130903151,2130903157,2130903158,2130903173,2130903182,2130903226,2130903227,2130903228,2130903229,2130903230,2130903231,2130903232,2130903239,2130903240,2130903247,2130903271,2130903314,2130903315,2130903316,2130903321,2130903323,2130903338,2130903339,2130903341,2130903342,2130903343,2130903476,2130903491,2130903606,2130903607,2130903608,2130903609,2130903612,2130903613,2130903614,2130903615,2130903616,2130903617,2130903618,2130903619,2130903620,2130903733,2130903734,2130903735,2130903756,2130903758,2130903769,2130903771,2130903772,2130903773,2130903791,2130903792,2130903793,2130903794,2130903822,2130903823,2130903864,2130903908,2130903910,2130903911,2130903912,2130903914,2130903915,2130903916,2130903917,2130903920,2130903921,2130903962,2130903963,2130903964,2130903965,2130904005,2130904014,2130904015,2130904016,2130904017,2130904018,2130904019,2130904020,2130904021,2130904022,2130904023};
		public static final int [] attrGroupK0 = {2130903081};
		public static final int [] attrGroupM0 = {16843016,2130903170,2130903171,2130903172};
		public static final int [] attrGroupR0 = {16843015,2130903152,2130903159,2130903160};
		/**
		 * Has nine entries. It shares 16842927 with attrGroupK2 and 2130903319 with attrGroupA.
		 */
		public static final int [] attrGroupW0 = {16842927,16842948,16843046,16843047,16843048,2130903319,2130903322,2130903670,2130903806};
		public static final int [] attrGroupG1 = {16843436,16843437};
		public static final int [] attrGroupJ1 = {16842766,16842960,16843156,16843230,16843231,16843232};
		/**
		 * Has 23 entries. The first five values of attrGroupJ1 appear here in the same relative
		 * order, but J1's last value, 16843232, does not.
		 */
		public static final int [] attrGroupQ1 = {16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,2130903053,2130903073,2130903075,2130903083,2130903255,2130903486,2130903487,2130903716,2130903804,2130903967};
		public static final int [] attrGroupO1 = {16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130903762,2130903851};
		public static final int [] attrGroupT1 = {16843126,16843465,2130903723};
		public static final int [] attrGroupW1 = {2130903725,2130903731};
		/**
		 * Has 17 entries and shares its second value, 16842970, with attrGroupO3.
		 */
		public static final int [] attrGroupZ1 = {16842970,16843039,16843296,16843364,2130903211,2130903248,2130903309,2130903458,2130903488,2130903535,2130903766,2130903767,2130903789,2130903790,2130903852,2130903861,2130904007};
		/**
		 * Shares 16843126 with attrGroupT1, and its single larger value, 2130903757, also appears
		 * in attrGroupA and attrGroupK2.
		 */
		public static final int [] attrGroupR2 = {16842930,16843126,16843131,16843362,2130903757};
		/**
		 * Has 16 entries: twelve of the smaller magnitude followed by four larger ones.
		 */
		public static final int [] attrGroupX2 = {16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130903441,2130903450,2130903897,2130903925};
		/**
		 * Has 30 entries, the second longest array after attrGroupV0.
		 */
		public static final int [] attrGroupK2 = {16842927,16843072,2130903153,2130903219,2130903220,2130903256,2130903257,2130903258,2130903259,2130903260,2130903261,2130903621,2130903622,2130903663,2130903671,2130903706,2130903707,2130903757,2130903853,2130903855,2130903856,2130903947,2130903951,2130903952,2130903953,2130903954,2130903955,2130903956,2130903957,2130903958};
		public static final int [] attrGroupO3 = {16842752,16842970,2130903727,2130903730,2130903927};
		public static final int [] attrGroupR3 = {16842964,2130903109,2130903110};
		/**
		 * Holds three values, all of the smaller magnitude. 16842960 also appears in attrGroupJ1
		 * and attrGroupQ1, and 16842994 also appears in attrGroupD.
		 */
		public static final int [] attrGroupV3 = {16842960,16842994,16842995};
	}
