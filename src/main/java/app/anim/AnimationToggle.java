/*
 * Lets an object switch its animations off and report whether they are off.
 */
package app.anim;

public interface AnimationToggle {
    void disableAnimation(boolean disabled);

    boolean animationDisabled();
}
