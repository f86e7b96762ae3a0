package com.quareren.eap.tools;

/**
 * This interface contains constants that are used for manipulating
 * files in ZIP format.  They are not interesting for most people
 * using the library.
 * 
 * @see java.util.zip.ZipFile
 * @see java.util.zip.ZipInputStream
 * @see java.util.zip.ZipOutputStream
 */
interface ZipConstants { 
  /** 
   * Signature for local entries.
   */
  final static long LOCSIG = 0x4034b50L;

  /**
   * Signature constant of the central directory end that introducing
   * the end of the central directory.
   */
  final static long ENDSIG = 0x06054b50L;

  /**
   * Signature constant for the CEN header.
   */
  final static long CENSIG = 0x2014b50L;

  /**
   * Signature constant for the extended local header.
   */
  final static long EXTSIG = 0x8074b50L;
  
  /**
   * Size of local entry header (excluding variable fields).
   */
  final static int LOCHDR = 30;

  /**
   * Size of central directory entry header (excluding variable fields).
   */
  final static int CENHDR = 46;

  /**
   * Size of end of central directory (excluding some variable
   * fields).  Actually the longest size, if zip-file contained an
   * archive comment.
   */
  final static int ENDHDR = 22;

  /**
   * Size of the extended local header.
   */
  final static int EXTHDR = 16;

  /*
   * Special positions in local header.
   */

  /** Extract version. */
  final static int LOCVER =  4;

  /** General purpose bit flags. */
  final static int LOCFLG =  6;
  
  /** compression method. */
  final static int LOCHOW =  8;

  /** time as standard dos way. */
  final static int LOCTIM = 10;
  
  /** crc value as computed. */
  final static int LOCCRC = 14;
  
  /** size of compressed file. */
  final static int LOCSIZ = 18;
  
  /** size of file before compression. */
  final static int LOCLEN = 22;
  
  /** length of file name (variable part). */
  final static int LOCNAM = 26;

  /** length of extra field (variable part). */
  final static int LOCEXT = 28;

  /*
   * Special positions in central directory header.
   */

  /** Extract version. */
  final static int CENVER =  6;

  /** Write version. */
  final static int CENVEM =  4;
  
  /** General purpose bit flags. */
  final static int CENFLG =  8;
  
  /** Compression method. */
  final static int CENHOW = 10;

  /** Time in standard dos way. */
  final static int CENTIM = 12;
  
  /** Crc value as computed. */
  final static int CENCRC = 16;
  
  /**
   * Compressed size, 4 bytes.
   */
  final static int CENSIZ = 20;
  
  /** Size of file before compression. */
  final static int CENLEN = 24;
  
  /** Length of file name (variable part). */
  final static int CENNAM = 28;

  /** Length of extra field (variable part). */
  final static int CENEXT = 30;

  /** Length of comment (variable part). */
  final static int CENCOM = 32;

  /** Number of first disk. */
  final static int CENDSK = 34;

  /**
   * Internal file attributes, 2 bytes. The 4-byte external attributes follow at 38, so the local
   * header offset starts at 42. 42 + 4 = CENHDR 46.
   */
  final static int CENATT = 36;
  
  /** File type info. */
  final static int CENATX = 38;
  
  /** File offset of local header. */
  final static int CENOFF = 42;
  
  /*
   * Special positions in the end of central directory
   */

  final static int ENDSUB =  8;
  /**
   * Total entry count. ENDSUB holds the count on this disk.
   */
  final static int ENDTOT = 10;

  /** Size of the central directory. */
  final static int ENDSIZ = 12;

  /** Offset of the central directory. */
  final static int ENDOFF = 16;

  /**
   * Comment length, 2 bytes. 20 + 2 gives the fixed size ENDHDR 22, and the comment follows.
   */
  final static int ENDCOM = 20;
  /**
   * Offsets in the extended local header after its 4-byte signature: CRC at 4, compressed size at
   * 8, uncompressed size at 12. 12 + 4 = EXTHDR 16.
   */
  final static int EXTCRC = 4;
  final static int EXTSIZ = 8;
  final static int EXTLEN = 12;
}
