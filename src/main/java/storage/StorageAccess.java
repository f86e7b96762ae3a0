package storage;

/**
 * Folder access waiting for the user's storage grant (request 666 in DocinHomeActivity).
 */
public class StorageAccess {

	/** The folder to open once access is granted, or -1 when none waits. */
	public static long pendingFolderId = -1L;
}
