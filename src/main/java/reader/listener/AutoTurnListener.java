/*
 * Callbacks to switch auto-turn mode, change its speed and stop it.
 */
package reader.listener;

public interface AutoTurnListener {
    void changeAutoTurnMode();

    void speedDown();

    void speedUp();

    void stopAutoTurn();
}
