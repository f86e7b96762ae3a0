/*
 * Combines ten listener interfaces, so one implementer must handle every reader callback they
 * declare.
 */
package reader.listener;

public interface ReaderEventListener extends ReaderActionListener, ReadPageListener, BrightnessListener, TurnModeListener, TtsListener, TtsSpeedListener, FontSettingListener, FontBackListener, WiFiFontListener, AutoTurnListener {
}
