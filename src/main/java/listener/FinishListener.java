package listener;

/** Told when an activity that it watches has finished (see InstrumentedActivity). */
public interface FinishListener {
	void onActivityFinished();
}
