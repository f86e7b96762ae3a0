package app.abtest;

/**
 * The A/B test answer: status 1 when the user falls into a sample, with that sample's info.
 */
public class SampleStatus {

    private int status;
    private SampleInfo sample_info;

    public int getStatus() {
        return status;
    }

    public SampleInfo getSample_info() {
        return sample_info;
    }

    public static class SampleInfo {
        private int sample_id;

        public int getSample_id() {
            return sample_id;
        }
    }
}
