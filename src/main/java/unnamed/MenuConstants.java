/*
 * Declares constant tables for implementing types: ten key groups, a key code array, a flag table,
 * and two anchor names, each with a default at the same index in defaultAnchors. Interface fields
 * are implicitly public, static and final.
 */
package unnamed;

public interface MenuConstants {
	int[][] keyGroups = new int[][]{
			{4}, {9}, {6}, {7}, {8}, {10},
			{5}, {13, 62}, {11}, {12}};
	int[] keyCodes = new int[]{
			-6, 59, -7, 60, -1, 46, -3, 44, -4, 45, -2, 43, -5, 42, 48, 47, 49, 48, 50, 49, 51, 50, 52, 51, 53, 52,
			54, 53, 55, 54, 56, 55, 57, 56, 42, 58, 35, 57};
	int[] flagTable = new int[]{
			1, 0, 524227, 1, 0, 128, 3, 0, 516, 3, 0, 2056, 3, 0, 8208, 3, 0, 32800, 7, 0, 4160, 1, 0, 1, 1, 0, 2, 1,
		    0, 128, 1, 0, 256, 1, 0, 512, 1, 0, 1024, 1, 0, 2048, 1, 0, 4096, 1, 0, 8192, 1, 0, 16384, 1, 0, 32768, 1,
		    0, 65536, 1, 0, 4, 1, 0, 32, 1, 0, 8, 1, 0, 16, 1, 0, 131072, 1, 0, 262144};
	public static final String[] anchorNames = {"MAIN", "POINTER"};
	int[] defaultAnchors = {1, 0};
}
