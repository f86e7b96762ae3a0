/*
 * Callbacks that select cover, simulated, slide or vertical page turning.
 */
package reader.listener;

public interface TurnModeListener {
    void onCoverTurnButton();

    void onSimulateTurnButton();

    void onSlideTurnButton();

    void onVerticalTurnButton();
}
