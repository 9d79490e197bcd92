/*
 * Holds numeric attribute ids grouped into int arrays, plus int constants that give the position
 * of one id inside one of those arrays. A caller takes an array, gets back one value per entry in
 * the same order, and reads a single value with the matching constant, for example position 4 of
 * styleable5. There are no methods and no state beyond these static final fields, and the class is
 * abstract, so it cannot be instantiated directly. Each link between a constant and its array
 * rests only on the shared number in their names and on the array's current entry order.
 */
package app.resources;

// Attribute id arrays (styleableN) and, for each, the positions of single attributes within it (styleableNIndexM).
public abstract class ResourceIds {
	/**
	 * Each index constant equals the number after Index in its name and is a compile-time
	 * constant, so Java copies its value into any class that reads it; after a change, those
	 * classes must be recompiled or they keep the old position. Constants for different arrays are
	 * mixed together here, and the order of these declarations has no effect.
	 */
	public final static int styleable5Index4 = 4;
	public final static int styleable18Index4 = 4;
	/**
	 * styleable33 has three entries, and constants cover all three positions, 0 to 2.
	 */
	public final static int styleable33Index0 = 0;
	public final static int styleable5Index5 = 5;
	public final static int styleable18Index5 = 5;
	public final static int styleable33Index1 = 1;
	public final static int styleable18Index6 = 6;
	public final static int styleable33Index2 = 2;
	public final static int styleable18Index7 = 7;
	public final static int styleable18Index8 = 8;
	public final static int styleable30Index0 = 0;
	public final static int styleable34Index0 = 0;
	public final static int styleable30Index1 = 1;
	public final static int styleable34Index1 = 1;
	/**
	 * styleable9 has four entries, but only positions 1 to 3 have constants; position 0 can still
	 * be read through the array, yet it has no name here.
	 */
	public final static int styleable9Index1 = 1;
	public final static int styleable30Index2 = 2;
	public final static int styleable34Index2 = 2;
	public final static int styleable9Index2 = 2;
	public final static int styleable20Index0 = 0;
	public final static int styleable30Index3 = 3;
	public final static int styleable9Index3 = 3;
	public final static int styleable20Index1 = 1;
	public final static int styleable30Index4 = 4;
	public final static int styleable30Index5 = 5;
	public final static int styleable21Index0 = 0;
	public final static int styleable30Index6 = 6;
	public final static int styleable11Index0 = 0;
	public final static int styleable21Index1 = 1;
	public final static int styleable30Index7 = 7;
	public final static int styleable11Index1 = 1;
	public final static int styleable21Index2 = 2;
	public final static int styleable30Index8 = 8;
	public final static int styleable11Index2 = 2;
	public final static int styleable21Index3 = 3;
	public final static int styleable30Index9 = 9;
	public final static int styleable11Index3 = 3;
	public final static int styleable21Index4 = 4;
	public final static int styleable30Index10 = 10;
	public final static int styleable11Index4 = 4;
	public final static int styleable21Index5 = 5;
	public final static int styleable30Index11 = 11;
	public final static int styleable11Index5 = 5;
	public final static int styleable30Index12 = 12;
	public final static int styleable11Index6 = 6;
	public final static int styleable22Index0 = 0;
	public final static int styleable30Index13 = 13;
	public final static int styleable22Index1 = 1;
	public final static int styleable30Index14 = 14;
	/**
	 * styleable12 has 22 entries, and its constants cover positions 1 to 15 plus 18 and 19, so
	 * positions 0, 16, 17, 20 and 21 have no constant in this class.
	 */
	public final static int styleable12Index1 = 1;
	public final static int styleable22Index2 = 2;
	public final static int styleable30Index15 = 15;
	public final static int styleable12Index2 = 2;
	public final static int styleable22Index3 = 3;
	public final static int styleable12Index3 = 3;
	public final static int styleable22Index4 = 4;
	/**
	 * styleable31 constants run from 0 to 29 except 1, matching its 30 entries; position 1 has no
	 * name here.
	 */
	public final static int styleable31Index0 = 0;
	public final static int styleable12Index4 = 4;
	public final static int styleable22Index5 = 5;
	public final static int styleable31Index2 = 2;
	public final static int styleable12Index5 = 5;
	public final static int styleable22Index6 = 6;
	public final static int styleable31Index3 = 3;
	public final static int styleable12Index6 = 6;
	public final static int styleable22Index7 = 7;
	public final static int styleable31Index4 = 4;
	public final static int styleable12Index7 = 7;
	public final static int styleable22Index8 = 8;
	public final static int styleable31Index5 = 5;
	public final static int styleable12Index8 = 8;
	public final static int styleable22Index9 = 9;
	public final static int styleable31Index6 = 6;
	public final static int styleable1Index0 = 0;
	public final static int styleable12Index9 = 9;
	public final static int styleable22Index10 = 10;
	public final static int styleable31Index7 = 7;
	public final static int styleable1Index1 = 1;
	public final static int styleable12Index10 = 10;
	public final static int styleable22Index11 = 11;
	public final static int styleable31Index8 = 8;
	public final static int styleable1Index2 = 2;
	public final static int styleable12Index11 = 11;
	public final static int styleable22Index12 = 12;
	public final static int styleable31Index9 = 9;
	public final static int styleable1Index3 = 3;
	public final static int styleable12Index12 = 12;
	public final static int styleable22Index13 = 13;
	public final static int styleable31Index10 = 10;
	/**
	 * For styleable1, which has 29 entries, constants exist at 0 to 3, 7, 9, 10, 13, 15, 17, 20,
	 * 22 and 25 to 28; other positions are reachable only by raw index.
	 */
	public final static int styleable1Index7 = 7;
	public final static int styleable12Index13 = 13;
	public final static int styleable22Index14 = 14;
	public final static int styleable31Index11 = 11;
	public final static int styleable1Index9 = 9;
	public final static int styleable12Index14 = 14;
	public final static int styleable22Index15 = 15;
	public final static int styleable31Index12 = 12;
	public final static int styleable1Index10 = 10;
	public final static int styleable12Index15 = 15;
	public final static int styleable22Index16 = 16;
	public final static int styleable31Index13 = 13;
	public final static int styleable1Index13 = 13;
	public final static int styleable12Index18 = 18;
	public final static int styleable22Index17 = 17;
	public final static int styleable31Index14 = 14;
	public final static int styleable1Index15 = 15;
	public final static int styleable12Index19 = 19;
	public final static int styleable22Index18 = 18;
	public final static int styleable31Index15 = 15;
	public final static int styleable1Index17 = 17;
	public final static int styleable22Index19 = 19;
	public final static int styleable31Index16 = 16;
	public final static int styleable1Index20 = 20;
	/**
	 * styleable13 has 127 entries, so 117 is in range: position 116 holds 2130970027 and position
	 * 117 holds 2130970048. This is the only styleable13 constant and the largest index in the
	 * class.
	 */
	public final static int styleable13Index117 = 117;
	public final static int styleable22Index20 = 20;
	public final static int styleable31Index17 = 17;
	public final static int styleable1Index22 = 22;
	public final static int styleable22Index21 = 21;
	public final static int styleable31Index18 = 18;
	public final static int styleable1Index25 = 25;
	public final static int styleable14Index0 = 0;
	public final static int styleable22Index22 = 22;
	public final static int styleable31Index19 = 19;
	public final static int styleable1Index26 = 26;
	public final static int styleable31Index20 = 20;
	public final static int styleable1Index27 = 27;
	public final static int styleable23Index1 = 1;
	public final static int styleable31Index21 = 21;
	public final static int styleable1Index28 = 28;
	public final static int styleable16Index0 = 0;
	public final static int styleable23Index5 = 5;
	public final static int styleable31Index22 = 22;
	public final static int styleable16Index1 = 1;
	public final static int styleable23Index7 = 7;
	public final static int styleable31Index23 = 23;
	/**
	 * styleable2 has a single entry, so 0 is its only valid position.
	 */
	public final static int styleable2Index0 = 0;
	public final static int styleable16Index2 = 2;
	public final static int styleable23Index8 = 8;
	public final static int styleable31Index24 = 24;
	public final static int styleable16Index3 = 3;
	public final static int styleable31Index25 = 25;
	/**
	 * styleable3 also has one entry; any index other than 0 throws ArrayIndexOutOfBoundsException.
	 */
	public final static int styleable3Index0 = 0;
	public final static int styleable24Index0 = 0;
	public final static int styleable31Index26 = 26;
	/**
	 * styleable24 has three entries, and constants name positions 0 and 2 but not 1.
	 */
	public final static int styleable24Index2 = 2;
	public final static int styleable31Index27 = 27;
	public final static int styleable18Index0 = 0;
	public final static int styleable31Index28 = 28;
	/**
	 * styleable5 has six entries with constants at 0, 2, 3, 4 and 5; position 1 has none.
	 */
	public final static int styleable5Index0 = 0;
	public final static int styleable18Index1 = 1;
	public final static int styleable31Index29 = 29;
	public final static int styleable5Index2 = 2;
	public final static int styleable18Index2 = 2;
	public final static int styleable26Index0 = 0;
	public final static int styleable5Index3 = 3;
	public final static int styleable18Index3 = 3;
	public final static int styleable26Index1 = 1;
	/**
	 * Positions shift with every insertion or removal. For example, 2130969619 sits at 22 here
	 * (styleable1Index22) but at 17 in styleable31. An id shared by several arrays therefore needs
	 * the constant for the array actually being read.
	 */
	public final static int[] styleable1 = {2130968654, 2130968661, 2130968662, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968979, 2130969001, 2130969002, 2130969039, 2130969195, 2130969203, 2130969212, 2130969213, 2130969220, 2130969243, 2130969270, 2130969411, 2130969562, 2130969619, 2130969627, 2130969628, 2130969790, 2130969795, 2130969953, 2130969968};
	public final static int[] styleable2 = {16842931};
	public final static int[] styleable3 = {16843071};
	/**
	 * styleable4 and styleable8 have length zero: a loop over them runs no iterations, any indexed
	 * read throws, and no constant names a position in either.
	 */
	public final static int[] styleable4 = {};
	/**
	 * Tracing styleable5Index4 gives styleable5[4] = 2130969795. This array starts with the same
	 * two ids as styleable1 at 0 and 1, then diverges: 2130969195 is at 3 here but at 13 in
	 * styleable1.
	 */
	public final static int[] styleable5 = {2130968654, 2130968661, 2130968822, 2130969195, 2130969795, 2130969968};
	public final static int[] styleable6 = {2130969067, 2130969251};
	public final static int[] styleable7 = {16842994, 2130968734, 2130968737, 2130969399, 2130969400, 2130969558, 2130969718, 2130969738};
	public final static int[] styleable8 = {};
	public final static int[] styleable9 = {16843033, 2130969756, 2130969950, 2130969951};
	public final static int[] styleable10 = {16843074, 2130969941, 2130969942, 2130969943};
	public final static int[] styleable11 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	/**
	 * Its last four entries also close styleable30, but at positions 16, 17, 20 and 21 here versus
	 * 12 to 15 there, so the two arrays' constants are not interchangeable.
	 */
	public final static int[] styleable12 = {16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130969019, 2130969020, 2130969021, 2130969022, 2130969024, 2130969025, 2130969026, 2130969027, 2130969043, 2130969117, 2130969158, 2130969168, 2130969303, 2130969392, 2130969840, 2130969911};
	/**
	 * With 127 entries, adding or removing one id before position 117 moves the id that
	 * styleable13Index117 selects unless that constant is updated too.
	 */
	public final static int[] styleable13 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968619, 2130968620, 2130968621, 2130968622, 2130968644, 2130968706, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968740, 2130968741, 2130968769, 2130968780, 2130968839, 2130968840, 2130968841, 2130968845, 2130968846, 2130968847, 2130968848, 2130968874, 2130968876, 2130968898, 2130968947, 2130968997, 2130968998, 2130968999, 2130969007, 2130969012, 2130969032, 2130969033, 2130969036, 2130969037, 2130969038, 2130969212, 2130969234, 2130969395, 2130969396, 2130969397, 2130969398, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969591, 2130969592, 2130969593, 2130969618, 2130969620, 2130969635, 2130969637, 2130969638, 2130969639, 2130969676, 2130969677, 2130969678, 2130969679, 2130969748, 2130969749, 2130969805, 2130969875, 2130969877, 2130969878, 2130969879, 2130969881, 2130969882, 2130969883, 2130969884, 2130969899, 2130969900, 2130969971, 2130969972, 2130969974, 2130969975, 2130970027, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970053, 2130970054, 2130970055, 2130970056, 2130970057};
	public final static int[] styleable14 = {2130968625};
	public final static int[] styleable15 = {16843016, 2130968766, 2130968767, 2130968768};
	public final static int[] styleable16 = {16843015, 2130968731, 2130968742, 2130968743};
	public final static int[] styleable17 = {2130968638, 2130968639, 2130968683, 2130968838, 2130969023, 2130969176, 2130969747, 2130969922};
	/**
	 * styleable18 has nine entries, and constants cover every position from 0 to 8.
	 */
	public final static int[] styleable18 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969002, 2130969010, 2130969488, 2130969713};
	public final static int[] styleable19 = {16842931, 16842996, 16842997, 16843137};
	public final static int[] styleable20 = {16843436, 16843437};
	public final static int[] styleable21 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	public final static int[] styleable22 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968627, 2130968930, 2130969227, 2130969228, 2130969570, 2130969708, 2130969977};
	public final static int[] styleable23 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969624, 2130969783};
	public final static int[] styleable24 = {16843126, 16843465, 2130969580};
	public final static int[] styleable25 = {2130969768};
	public final static int[] styleable26 = {2130969582, 2130969589};
	public final static int[] styleable27 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968645, 2130968653, 2130968663, 2130968815, 2130968903, 2130968990, 2130969178, 2130969193, 2130969202, 2130969229, 2130969305, 2130969632, 2130969633, 2130969673, 2130969674, 2130969675, 2130969789, 2130969801, 2130970020, 2130970033};
	public final static int[] styleable28 = {16842930, 16843126, 16843131, 16843362, 2130969619};
	public final static int[] styleable29 = {16843044, 16843045, 16843074, 2130969717, 2130969750, 2130969803, 2130969804, 2130969806, 2130969933, 2130969934, 2130969935, 2130969983, 2130970005, 2130970006};
	/**
	 * styleable30 has 16 entries, all named by constants 0 to 15. Its values at 12 to 15 repeat
	 * those at 16, 17, 20 and 21 of styleable12.
	 */
	public final static int[] styleable30 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969158, 2130969168, 2130969840, 2130969911};
	/**
	 * Counting from 0, the 18th value here (index 17) is 2130969619, which matches
	 * styleable31Index17; both constant and array must change together if ids are inserted before
	 * it.
	 */
	public final static int[] styleable31 = {16842927, 16843072, 2130968732, 2130968823, 2130968824, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130969411, 2130969413, 2130969478, 2130969489, 2130969559, 2130969560, 2130969619, 2130969790, 2130969793, 2130969794, 2130969953, 2130969957, 2130969958, 2130969959, 2130969960, 2130969961, 2130969962, 2130969965, 2130969966};
	public final static int[] styleable32 = {16842752, 16842970, 2130969584, 2130969587, 2130969921};
	public final static int[] styleable33 = {16842964, 2130968663, 2130968664};
	/**
	 * styleable34 has three entries covered by constants 0 to 2. Arrays 6, 7, 10, 15, 17, 19, 25,
	 * 27, 28, 29 and 32 have no index constants in this class, so readers of them rely on raw
	 * positions.
	 */
	public final static int[] styleable34 = {16842960, 16842994, 16842995};
}
