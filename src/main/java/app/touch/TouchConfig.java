/*
 * Touch settings object; create returns a new instance with touch enabled.
 */
package app.touch;

public class TouchConfig {

    public boolean enabled = true;

    public static TouchConfig create() {
        return new TouchConfig();
    }
}
