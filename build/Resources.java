// Build step run by maven-antrun before compiling: unpacks the AARs that target/aar-list.txt
// names, puts their classes into target/classes, and compiles the app's, the stand-ins' and the
// AARs' resources with Debian's aapt into target/resources.ap_ and R classes.
// Usage: java build/Resources.java TARGET_DIR
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Run once per build with the target directory as its only argument; every other path it reads or
 * writes is relative to the working directory.
 */
public class Resources {
    /**
     * Passed to aapt with -I, so the app's resources can refer to android: resources without
     * packaging the framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        // The list is split on the platform path separator, so "a.aar:b.aar" on Linux gives two
        // AARs; an empty or blank file gives none instead of one empty name.
        String list = Files.readString(target.resolve("aar-list.txt")).trim();
        List<String> res = new ArrayList<>(List.of("src/main/res", "stubs/res"));
        Set<String> packages = new TreeSet<>(Set.of("com.zj.ada.ys"));
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aars").resolve(name);
            // An AAR is unpacked only when its directory is missing, so an existing
            // target/aars/NAME from an earlier build is reused as it is.
            if (!Files.isDirectory(dir)) unzip(Files.newInputStream(Paths.get(aar)), dir);
            try (var jars = Files.walk(dir)) {
                // Every .jar at any depth inside the AAR is merged into target/classes, and a
                // later file replaces an earlier one of the same name.
                for (Path jar : jars.filter(p -> p.toString().endsWith(".jar")).toList())
                    unzip(Files.newInputStream(jar), classes);
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // A manifest without a package attribute adds nothing; the TreeSet keeps names sorted
            // and drops duplicates.
            if (m.find()) packages.add(m.group(1));
            Path r = dir.resolve("res");
            if (!Files.isDirectory(r)) continue;
            try (var files = Files.walk(r)) {
                for (Path f : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")).toList()) {
                    String xml = Files.readString(f);
                    // Rewrites each short <id name="x"/> into the long item form, in place; a file
                    // is written only when something changed, so later runs leave it alone.
                    String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    if (!fixed.equals(xml)) Files.writeString(f, fixed);
                }
            }
            try (var entries = Files.list(r)) {
                // An empty res directory is not passed to aapt.
                if (entries.findAny().isPresent()) res.add(r.toString());
            }
        }
        // -m writes R.java files into package folders under the -J directory, and
        // --auto-add-overlay lets later -S directories add resources the first one lacks; with
        // several -S, aapt gives the leftmost match precedence, so the app's res wins.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-J", target.resolve("generated-sources/aapt").toString(),
                "-F", target.resolve("resources.ap_").toString()));
        for (String r : res) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--extra-packages");
        // Colon-joined list, so aapt writes one R class for each package, all with the same ids.
        cmd.add(String.join(":", packages));
        // The -J directory has to exist before aapt writes into it.
        Files.createDirectories(target.resolve("generated-sources/aapt"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Normalizing first means an entry such as "../x" lands outside the target and is
                // skipped; module-info.class files are dropped so merged jars leave no module
                // descriptors.
                if (!out.startsWith(to) || e.getName().endsWith("module-info.class")) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Reading from the ZipInputStream stops at the end of the current entry, so only
                // this entry is copied.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
