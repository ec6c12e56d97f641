// Build step for Maven (no Android Gradle plugin here): run by exec-maven-plugin in generate-sources.
// 1. copies src/main/java to target/src-main, less the files the pom still excludes;
// 2. unpacks each AAR's classes (and libs/*.jar) onto the class path, keeping kotlin_module and service files;
// 3. runs Debian's aapt over the app's res and the AARs' res into target/resources.ap_, writes each library's R
//    from its R.txt with aapt's ids, BuildConfig from the pom's properties, and Robolectric's test_config.properties.
// Usage: java AndroidBuild.java <basedir> <build dir> <deps list> <excluded files> <framework-res.apk> [NAME=value ...]

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String PACKAGE = "app.callatra.android";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        List<String> deps = Files.readAllLines(Paths.get(args[2]));
        Set<String> excluded = Arrays.stream(args[3].split("\\s+")).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        String frameworkRes = args[4];
        Map<String, String> buildConfig = new LinkedHashMap<>();
        for (int i = 5; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            buildConfig.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }

        copySources(base.resolve("src/main/java"), target.resolve("src-main"), excluded);

        Path gen = target.resolve("generated-sources/android");
        Path aarRes = target.resolve("aar-res");
        Path stamp = target.resolve("aar.stamp");
        String depsKey = String.join("\n", deps);
        List<Aar> aars = new ArrayList<>();
        boolean fresh = !(Files.exists(stamp) && Files.readString(stamp).equals(depsKey));
        if (fresh) deleteTree(aarRes);
        Map<String, StringBuilder> services = new TreeMap<>(), testServices = new TreeMap<>();
        Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:]+):aar:([^:]+):(\\w+):(.+?)(\\s+--.*)?$");
        for (String d : deps) {
            Matcher m = line.matcher(d);
            if (!m.matches()) continue;
            boolean test = m.group(4).equals("test");
            Aar aar = new Aar(m.group(2), Paths.get(m.group(5).trim()), aarRes.resolve(m.group(1) + "_" + m.group(2)));
            aars.add(aar);
            if (fresh) unpackAar(aar, target.resolve(test ? "test-classes" : "classes"), test ? testServices : services);
            else aar.readMeta();
        }
        if (fresh) {
            writeServices(target.resolve("classes"), services);
            writeServices(target.resolve("test-classes"), testServices);
            Files.writeString(stamp, depsKey);
        }

        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt.resolve("gen"));
        Path manifest = aapt.resolve("AndroidManifest.xml");
        String manifestText = Files.readString(base.resolve("src/main/AndroidManifest.xml")).replace("${applicationId}", PACKAGE);
        for (Map.Entry<String, String> f : buildConfig.entrySet()) manifestText = manifestText.replace("${" + f.getKey() + "}", f.getValue());
        Files.writeString(manifest, manifestText);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", manifest.toString(), "-I", frameworkRes, "-J", aapt.resolve("gen").toString(),
            "--output-text-symbols", aapt.toString(), "-F", target.resolve("resources.ap_").toString(),
            "-S", base.resolve("src/main/res").toString()));
        for (Aar aar : aars) {
            if (Files.isDirectory(aar.res)) { cmd.add("-S"); cmd.add(aar.res.toString()); }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString());
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> ids = new HashMap<>();
        for (String l : Files.readAllLines(aapt.resolve("R.txt"))) {
            String[] parts = l.split(" ", 4);
            ids.put(parts[1] + " " + parts[2], l);
        }
        deleteTree(gen);
        Set<String> written = new HashSet<>(Set.of(PACKAGE));
        for (Aar aar : aars) {
            if (aar.rTxt != null && written.add(aar.pkg)) writeLibraryR(gen, aar, ids);
        }
        writeBuildConfig(gen, buildConfig);

        Path tools = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(tools);
        Files.writeString(tools.resolve("test_config.properties"),
            "android_merged_manifest=" + manifest + "\n"
            + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
            + "android_custom_package=" + PACKAGE + "\n");
    }

    static final class Aar {
        final String name; final Path file; final Path res;
        String pkg; List<String> rTxt;
        Aar(String name, Path file, Path res) { this.name = name; this.file = file; this.res = res; }

        void readMeta() throws IOException {
            try (ZipFile zip = new ZipFile(file.toFile())) {
                readMeta(zip);
            }
        }

        void readMeta(ZipFile zip) throws IOException {
            ZipEntry man = zip.getEntry("AndroidManifest.xml");
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, man));
            pkg = m.find() ? m.group(1) : null;
            ZipEntry r = zip.getEntry("R.txt");
            if (r != null && pkg != null) {
                List<String> lines = read(zip, r).lines().filter(s -> !s.isBlank()).collect(Collectors.toList());
                if (!lines.isEmpty()) rTxt = lines;
            }
        }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void copySources(Path from, Path to, Set<String> excluded) throws IOException {
        deleteTree(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString().replace('\\', '/');
                String short_ = rel.replaceFirst("^app/callatra/android/", "");
                if (excluded.contains(rel) || excluded.contains(short_)) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static void unpackAar(Aar aar, Path classes, Map<String, StringBuilder> services) throws IOException {
        try (ZipFile zip = new ZipFile(aar.file.toFile())) {
            aar.readMeta(zip);
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        unpackJar(aar.name, jar, classes, services);
                    }
                } else if (n.startsWith("res/")) {
                    Path dest = aar.res.resolve(n.substring(4));
                    Files.createDirectories(dest.getParent());
                    byte[] data;
                    try (InputStream in = zip.getInputStream(e)) { data = in.readAllBytes(); }
                    if (n.endsWith(".xml")) data = fixForAapt(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    Files.write(dest, data);
                }
            }
        }
    }

    /** aapt v1 knows neither the short {@code <id name=""/>} form nor API 31's android:lStar. */
    static String fixForAapt(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr name=\"lStarCompat\" format=\"float\"/>");
        xml = xml.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        return xml;
    }

    static void unpackJar(String owner, ZipInputStream jar, Path classes, Map<String, StringBuilder> services) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            byte[] data = jar.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")) {
                n = "META-INF/" + owner + "-" + n.substring("META-INF/".length()).replace('/', '-');
            } else if (n.startsWith("META-INF/")) {
                continue;
            }
            Path dest = classes.resolve(n);
            Files.createDirectories(dest.getParent());
            Files.write(dest, data);
        }
    }

    static void writeServices(Path classes, Map<String, StringBuilder> services) throws IOException {
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            Path dest = classes.resolve(s.getKey());
            Files.createDirectories(dest.getParent());
            Files.writeString(dest, s.getValue());
        }
    }

    /** Writes {@code <pkg>.R} with the entries the library's R.txt lists and the ids aapt gave them. */
    static void writeLibraryR(Path gen, Aar aar, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String l : aar.rTxt) {
            String[] parts = l.split(" ", 4);
            String fin = ids.get(parts[1] + " " + parts[2]);
            if (fin == null) fin = ids.get(parts[1] + " " + parts[2].replace("android_lStar", "lStarCompat"));
            if (fin == null) continue;
            String[] f = fin.split(" ", 4);
            String type = f[0].equals("int[]") ? "int[]" : "int";
            String value = type.equals("int[]") ? "new int[] " + f[3] : f[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                .append("    public static ").append(type).append(' ').append(parts[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + aar.pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path dest = gen.resolve(aar.pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(dest.getParent());
        Files.writeString(dest, src);
    }

    static void writeBuildConfig(Path gen, Map<String, String> fields) throws IOException {
        StringBuilder src = new StringBuilder("package " + PACKAGE + ";\n\npublic final class BuildConfig {\n");
        src.append("  public static final String APPLICATION_ID = \"" + PACKAGE + "\";\n");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String v = f.getValue();
            boolean bool = v.equals("true") || v.equals("false");
            src.append("  public static final ").append(bool ? "boolean " : "String ").append(f.getKey()).append(" = ")
                .append(bool ? v : "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").append(";\n");
        }
        src.append("}\n");
        Path dest = gen.resolve(PACKAGE.replace('.', '/')).resolve("BuildConfig.java");
        Files.createDirectories(dest.getParent());
        Files.writeString(dest, src);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
