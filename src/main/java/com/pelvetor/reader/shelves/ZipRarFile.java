package com.pelvetor.reader.shelves;

/**
 * A book file taken out of a zip or rar archive: its name and where it was extracted.
 */
public class ZipRarFile {
	
	private String name;
	
	private String filePath;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

}
