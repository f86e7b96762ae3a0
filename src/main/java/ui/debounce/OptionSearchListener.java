package ui.debounce;

/** Told the search text once typing has paused (see DebouncedText). */
public interface OptionSearchListener {
	void onSearch(String text);
}
