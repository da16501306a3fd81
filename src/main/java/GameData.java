/*
 * Fixed game tables.
 */
public final class GameData
{
	//Gauge cost of skill s at level l at (l - 1) + s * 3; a level is 2000 gauge units
	public static final int[] skillCosts = {2000, 4000, 6000, 2000, 4000, 6000, 2000, 4000, 6000, 2000, 4000, 6000};

	//The six levels: each opponent as {character, level bits, health}; one opponent makes a duel, more a melee
	public static final int[][][] levels = {
		{{1, 0x1111, 60}},
		{{2, 0x3333, 80}},
		{{3, 0x1111, 60}, {4, 0x1111, 60}},
		{{5, 0x3333, 80}, {6, 0x3333, 80}},
		{{7, 0x7777, 100}},
		{{5, 0x7777, 100}, {6, 0x7777, 100}, {7, 0x7777, 100}}
	};
}
