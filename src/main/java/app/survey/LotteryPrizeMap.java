/*
 * Keys lottery prizes by grid position. The first four list items take keys 0 to 3 and every later
 * item is shifted up by one, so key 4 is never used; a list of eight gives keys 0, 1, 2, 3, 5, 6,
 * 7, 8. A null or empty list leaves the map empty, so getPrize returns null and hasPrize returns
 * false. The map keeps insertion order.
 */
package app.survey;

import com.pelvetor.network.entity.SurveyLotteryListDTO;

import java.util.LinkedHashMap;
import java.util.List;

public class LotteryPrizeMap {
    // position - prize
    private final LinkedHashMap<Integer, SurveyLotteryListDTO.SurveyLottery> prizes = new LinkedHashMap<>();

    public LotteryPrizeMap(List<SurveyLotteryListDTO.SurveyLottery> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int index = 0; index < list.size(); index++) {
            SurveyLotteryListDTO.SurveyLottery lottery = list.get(index);
            if (index > 3) {
                prizes.put(index + 1, lottery);
            } else {
                prizes.put(index, lottery);
            }
        }
    }

    public SurveyLotteryListDTO.SurveyLottery getPrize(int position) {
        return prizes.get(position);
    }

    public boolean hasPrize(int position) {
        return prizes.containsKey(position);
    }
}
