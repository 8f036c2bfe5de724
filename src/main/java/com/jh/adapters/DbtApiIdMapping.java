/*
 * Holds two lookup tables of integer pairs and returns the pair whose first element equals the
 * given id, or null when none matches; both pairs of the video table also appear in the general
 * table.
 */
package com.jh.adapters;

public class DbtApiIdMapping {

    public final static int[][] DBT_VIDEO_INTERS_API_IDS = {{522, 22}, {524, 24}};
    public final static int[][] DBT_API_IDS = {{501, 2}, {502, 4}, {503, 5}, {504, 6}, {505, 7}, {506, 8}, {507, 9},
            {508, 10}, {509, 11}, {510, 12}, {511, 13}, {512, 14}, {513, 15}, {514, 16}, {515, 17}, {516, 18},
            {517, 1}, {518, 3}, {519, 19}, {520, 20}, {521, 21}, {522, 22}, {523, 23}, {524, 24}, {525, 25}, {526, 26},
            {527, 27}, {528, 28}, {529, 29}, {530, 30}, {531, 31}, {532, 32}, {533, 33}, {534, 34}, {535, 35}, {536, 36},
            {537, 37}, {538, 38}, {539, 39}, {540, 40}};

    /**
     * A linear scan that returns the table's own inner array, so a caller that writes to the
     * result changes the table.
     */
    public static int[] getDbtApiIds(int appIds) {
        for (int[] ints : DBT_API_IDS) {
            if (ints[0] == appIds) {
                return ints;
            }
        }
        return null;
    }

    public static int[] getDbtVideoIntersApiIds(int appIds) {
        for (int[] ints : DBT_VIDEO_INTERS_API_IDS) {
            if (ints[0] == appIds) {
                return ints;
            }
        }
        return null;
    }
}
