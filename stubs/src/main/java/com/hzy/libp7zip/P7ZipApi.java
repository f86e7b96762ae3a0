// Replacement for libp7zip (com.hzy.libp7zip, a native 7-Zip not served by the registry): it runs the
// extract command "7z x '<archive>' '-o<dir>' [-aoa]", keeping the archive's folders, with commons-compress
// (7z, zip, tar and their gzip, bzip2 and xz forms) and junrar (rar). It answers with 7-Zip's exit codes:
// 0 done, 2 the archive could not be read, 7 a command it does not know.
package com.hzy.libp7zip;

import com.github.junrar.Junrar;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class P7ZipApi {
    public static final int EXIT_OK = 0;
    public static final int EXIT_FATAL = 2;
    public static final int EXIT_CMD_ERROR = 7;

    public static int executeCommand(String command) {
        List<String> args = split(command);
        // Only the extract command x is run, with -o, -aoa and one archive; 7-Zip itself also
        // lists, tests and packs archives and takes many more switches, which give 7 here.
        if (args.size() < 3 || !args.get(0).equals("7z") || !args.get(1).equals("x")) {
            return EXIT_CMD_ERROR;
        }
        File archive = null;
        File target = new File(".");
        boolean overwrite = false;
        for (String a : args.subList(2, args.size())) {
            if (a.startsWith("-o")) {
                target = new File(a.substring(2));
            } else if (a.equals("-aoa")) {
                overwrite = true;
            } else if (a.startsWith("-")) {
                return EXIT_CMD_ERROR;
            } else {
                // A later plain argument replaces the archive, whereas 7-Zip reads names after the
                // archive as the files to pick out of it.
                archive = new File(a);
            }
        }
        if (archive == null || !archive.isFile()) {
            return EXIT_FATAL;
        }
        try {
            target.mkdirs();
            byte[] head = new byte[6];
            InputStream probe = new FileInputStream(archive);
            int n = probe.read(head);
            probe.close();
            if (n == 6 && head[0] == '7' && head[1] == 'z' && (head[2] & 0xff) == 0xBC && (head[3] & 0xff) == 0xAF) {
                extract7z(archive, target, overwrite);
            } else if (n >= 4 && head[0] == 'R' && head[1] == 'a' && head[2] == 'r' && head[3] == '!') {
                // The overwrite choice is not handed to junrar, so -aoa has no effect on rar
                // archives here.
                Junrar.extract(archive, target);
            } else {
                extractStream(archive, target, overwrite);
            }
            return EXIT_OK;
        } catch (Exception e) {
            // Every failure, a damaged entry or one refused by outFile alike, gives 2, and files
            // already written stay; this stub never answers 7-Zip's 1 for warnings.
            return EXIT_FATAL;
        }
    }

    private static void extract7z(File archive, File target, boolean overwrite) throws IOException {
        SevenZFile file = SevenZFile.builder().setFile(archive).get();
        try {
            SevenZArchiveEntry entry;
            while ((entry = file.getNextEntry()) != null) {
                File out = outFile(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(file.getInputStream(entry), os);
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            file.close();
        }
    }

    private static void extractStream(File archive, File target, boolean overwrite) throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(archive));
        try {
            try {
                in = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(in));
            } catch (Exception notCompressed) {
                // a plain archive
            }
            ArchiveInputStream<? extends ArchiveEntry> entries = new ArchiveStreamFactory().createArchiveInputStream(in);
            ArchiveEntry entry;
            while ((entry = entries.getNextEntry()) != null) {
                File out = outFile(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        copy(entries, os);
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /** The entry's file under target; a name that would lead out of target is refused. */
    private static File outFile(File target, String name) throws IOException {
        File out = new File(target, name);
        if (!out.getCanonicalPath().startsWith(target.getCanonicalPath())) {
            throw new IOException("entry outside the target: " + name);
        }
        return out;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Splits a command line at spaces, keeping single-quoted parts whole. */
    private static List<String> split(String command) {
        List<String> out = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    out.add(cur.toString());
                }
                cur.setLength(0);
                any = false;
            } else {
                cur.append(c);
                any = true;
            }
        }
        if (any) {
            out.add(cur.toString());
        }
        return out;
    }
}
