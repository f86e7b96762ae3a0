/*
 * Maps positions 1 to 4 onto 1, 2, 4, 3, swapping the last two; every other input maps to -1.
 */
package app.survey;

public class LotteryPositionMapper {

    public static int mapPosition(int position) {
        switch (position) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 3;
            default:
                return -1;

        }
    }
}
