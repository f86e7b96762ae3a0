// Stand-in for the listener types of a first-use guide overlay library that no registry serves
// (see guide.GuideBuilder).
package highlight;

public class GuideListeners {

    /** Called once the last step of the guide has been dismissed. */
    public interface OnFinish {
        void onFinished();
    }

    /** Called each time a step of the guide is dismissed. */
    public interface OnStepDismissed {
        void onDismissed();
    }
}
