package com.pelvetor.cache2;

/** What a cached server reply is filed under: three key parts and the reply text. */
public final class CacheContract {

	private CacheContract() {
	}

	public static class CacheEntry {
		public String keyFirst;
		public String keyMiddle;
		public String keyLast;
		public String content;

		String fileName() {
			try {
				java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
				byte[] digest = md.digest((keyFirst + "\n" + keyMiddle + "\n" + keyLast).getBytes("UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (byte b : digest) {
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
