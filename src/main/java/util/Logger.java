package util;

/** Another name of {@link Logger2}, used by the statistics, download and SDK glue classes. */
public class Logger extends Logger2 {
}
