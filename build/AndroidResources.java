/*
 * Prepares the resources and classes of the AARs in one run of main over shared static state: base
 * and target are set first, and definedAttrs grows across calls. The app's own attrs are
 * registered before any AAR is unpacked, so dedupeAttrs treats them as already defined. AARs are
 * then unpacked in sortAars order, and the support copies are renamed and every AAR's values
 * deduplicated before aapt runs. Only after aapt succeeds is its R.txt read into the id table.
 * Both pointStylesAtSupport and writeLibraryR use that table to give library fields the ids of the
 * one merged table.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Build step run by the pom in generate-sources (single-file launch: java build/AndroidResources.java).
 * Maven cannot put AARs on the classpath, so this step:
 * 1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or target/test-classes;
 * 2. copies each AAR's res, keeping the first definition of an attr (aapt rejects an enum/flag attr defined twice)
 *    and renaming the Support Library's layouts and styles (support_*) so that they do not meet AndroidX's ones;
 * 3. runs Debian's aapt once over src/main/res plus every AAR's res: R.java for the app package and the
 *    extra packages given, R.txt, and the resources apk;
 * 4. writes each AAR package's R from its own R.txt with the ids of that table, and points generation D's R
 *    (Support Library code) at the support_ styles;
 * 5. writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
 * Arguments: basedir, app package, extra packages (colon-separated).
 */
public class AndroidResources {
    /**
     * Framework resource package passed to aapt with -I, so android: attrs and styles resolve
     * against it without being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set at the start of main; base is made absolute, so every path derived from it is too.
     */
    static Path base, target;
    /**
     * Names of attrs defined so far: filled from the app's res first, then grown file by file in
     * dedupeAttrs, so the first definer of a name keeps it.
     */
    static final Set<String> definedAttrs = new HashSet<>();
    /** Generation D's packages use the Support Library: their R's style names point at the support_ copies. */
    static final String supportStylesFor = "com.dravizo";

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String appPackage = args[1];
        String extraPackages = args.length > 2 ? args[2] : "";
        target = base.resolve("target");
        Path aarRes = target.resolve("aar-res");
        // The AAR res copies are rebuilt from scratch on each run, since renameSupport and
        // dedupeAttrs rewrite them in place and must not see their own earlier output.
        deleteTree(aarRes);
        Files.createDirectories(aarRes);

        Path appRes = base.resolve("src/main/res");
        // Registered before any AAR so that an attr the app defines counts as the first
        // definition, and the AARs' copies of it are stripped.
        registerAttrs(appRes);

        List<Path> mainAars = listAars(target.resolve("aars/main"));
        List<Path> testAars = listAars(target.resolve("aars/test"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR present under both main and test with the same file name is treated as main only,
        // so its classes go to target/classes and it is unpacked once.
        testAars.removeIf(p -> mainNames.contains(p.getFileName().toString()));

        List<Path> resDirs = new ArrayList<>();
        resDirs.add(appRes);
        // Insertion order follows the AAR order; a later AAR with the same package replaces the
        // R.txt path but keeps the first position.
        Map<String, Path> libRTxt = new LinkedHashMap<>();   // package -> R.txt
        Set<String> supportPackages = new HashSet<>();
        List<Path> supportRes = new ArrayList<>();
        for (Path aar : sortAars(mainAars, testAars)) {
            // contains compares paths, so only AARs still in the test list after the main
            // duplicates were dropped count as test.
            boolean test = testAars.contains(aar);
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aarRes.resolve(name);
            unzip(aar, dir);
            Path classesOut = target.resolve(test ? "test-classes" : "classes");
            // Classes of the AAR and of its libs jars are merged into one output tree; unzip
            // replaces existing files, so a class shipped twice ends up as the last copy unpacked.
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), classesOut);
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, classesOut);
                }
            }
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            boolean support = name.startsWith("com.android.support");
            Path res = dir.resolve("res");
            // A res directory is passed to aapt only when something inside it is a regular file;
            // empty or directory-only trees are left out.
            if (Files.isDirectory(res) && hasFiles(res)) {
                // Support res is collected separately so renameSupport rewrites only those
                // directories, not the app's or the AndroidX ones.
                if (support) supportRes.add(res);
                resDirs.add(res);
            }
            // A library gets its own R only with a known manifest package and a non-empty R.txt;
            // support packages are remembered so their layout and style fields are looked up under
            // the support_ names.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
                libRTxt.put(pkg, dir.resolve("R.txt"));
                if (support) supportPackages.add(pkg);
            }
        }

        // Renaming runs before aapt so the table holds the support_ layouts and styles that
        // pointStylesAtSupport and writeLibraryR look up.
        renameSupport(supportRes);
        // Index 0 is the app's res, skipped so its attr definitions stay; AAR res dirs are
        // deduplicated in sortAars order, so when AndroidX and the Support Library define the same
        // attr it is the Support Library's copy that is stripped.
        for (Path res : resDirs.subList(1, resDirs.size())) dedupeAttrs(res);

        Path rDir = target.resolve("generated-sources/r");
        // Generated R sources are cleared so R classes of packages no longer present do not
        // survive from an earlier run.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path symbols = target.resolve("r-symbols");
        Files.createDirectories(symbols);
        Path apk = target.resolve("resources.apk");
        // -m creates package directories under the -J root, --auto-add-overlay lets resources
        // found only in later -S directories be added, and --output-text-symbols writes R.txt into
        // the symbols directory that readIds reads below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", apk.toString(), "--output-text-symbols", symbols.toString()));
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(extraPackages); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's own output; any non-zero exit stops the build before the symbols
        // are read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Ids of the merged table keyed as type plus name, e.g. "style support_Widget"; every
        // later lookup of a library field goes through this map.
        Map<String, Integer> ids = readIds(symbols.resolve("R.txt"));
        // With no extra packages the split yields one empty string, which matches no prefix, so
        // nothing is patched.
        for (String pkg : extraPackages.split(":")) {
            if (pkg.startsWith(supportStylesFor)) pointStylesAtSupport(rDir.resolve(pkg.replace('.', '/')).resolve("R.java"), ids);
        }
        for (Map.Entry<String, Path> e : libRTxt.entrySet()) {
            // aapt already wrote R for the app package and for each extra package, so only the
            // remaining libraries get a generated R.
            if (e.getKey().equals(appPackage) || Arrays.asList(extraPackages.split(":")).contains(e.getKey())) continue;
            writeLibraryR(e.getKey(), e.getValue(), symbols.resolve("R.txt"), ids, supportPackages.contains(e.getKey()), rDir);
        }

        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.createDirectories(assets.getParent());
        // Each key maps to an absolute path from this run (the apk aapt wrote, the app's manifest
        // and its assets directory), plus the app package.
        Files.writeString(props, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static List<Path> listAars(Path dir) throws IOException {
        // A missing directory yields an empty mutable list, since main calls removeIf on the test
        // list.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted by path so the order, and with it which definitions win, is the same on every
            // run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** AndroidX and the other libraries first, the Support Library last: the first definition wins. */
    static List<Path> sortAars(List<Path> main, List<Path> test) {
        List<Path> all = new ArrayList<>(main);
        all.addAll(test);
        // Key 0 for other AARs and 1 for support ones, then by file name; e.g. a.aar sorts before
        // com.android.support.b.aar whichever list each came from.
        all.sort(Comparator.comparing((Path p) -> p.getFileName().toString().startsWith("com.android.support") ? 1 : 0)
                .thenComparing(p -> p.getFileName().toString()));
        return all;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entry names are resolved and normalized under out; an entry whose path leaves
                // out, such as ../x, is skipped rather than written.
                Path f = out.resolve(e.getName()).normalize();
                if (!f.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                // Copies only the current entry's bytes from the stream, overwriting any file
                // already there.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // A regex, not an XML parse: the first package="..." in the text wins, and null means the
        // library has no package to write an R for.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * The Support Library's layouts and styles become support_NAME, and every reference to them in the support
     * res follows, so that support code never inflates AndroidX's same-named layouts (which name AndroidX classes).
     */
    static void renameSupport(List<Path> supportRes) throws Exception {
        // Names are gathered from all support AARs before any file is rewritten, so a reference
        // from one support AAR to another's layout or style is renamed too.
        Set<String> layouts = new HashSet<>(), styles = new HashSet<>();
        List<Path> files = new ArrayList<>();
        for (Path res : supportRes) {
            try (Stream<Path> s = Files.walk(res)) { files.addAll(s.filter(Files::isRegularFile).collect(Collectors.toList())); }
        }
        Pattern styleName = Pattern.compile("<style\\s+name=\"([^\"]+)\"");
        for (Path f : files) {
            // Any directory starting with layout counts, so layout-land and other qualified
            // variants are renamed alike.
            if (f.getParent().getFileName().toString().startsWith("layout")) layouts.add(f.getFileName().toString().replaceFirst("\\.xml$", ""));
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = styleName.matcher(Files.readString(f));
                while (m.find()) styles.add(m.group(1));
            }
        }
        // Group 1 is the prefix kept as is (@layout/, @style/, a style definition, or parent= with
        // or without @style/) and group 2 is the name; e.g. parent="Base.Widget" becomes
        // parent="support_Base.Widget" when Base.Widget is a support style.
        Pattern refs = Pattern.compile("(@layout/|@style/|<style\\s+name=\"|parent=\"(?:@style/)?)([\\w.]+)");
        for (Path f : files) {
            Path out = f;
            if (f.getParent().getFileName().toString().startsWith("layout")) {
                out = f.resolveSibling("support_" + f.getFileName());
                // Every layout file is moved to its support_ name, so the file name matches the
                // rewritten @layout references.
                Files.move(f, out);
            }
            // Non-XML layout files are still renamed, but their contents are not touched.
            if (!out.toString().endsWith(".xml")) continue;
            Matcher m = refs.matcher(Files.readString(out));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                boolean layout = m.group(1).startsWith("@layout");
                // A @layout reference is checked against the layout names and every other match
                // against the style names; names not defined by support res, such as framework or
                // AndroidX ones, stay unchanged.
                boolean rename = layout ? layouts.contains(m.group(2)) : styles.contains(m.group(2));
                // quoteReplacement keeps the new text literal, so a $ or backslash in it is not
                // read as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(rename ? m.group(1) + "support_" + m.group(2) : m.group()));
            }
            m.appendTail(sb);
            Files.writeString(out, sb.toString());
        }
    }

    static void pointStylesAtSupport(Path rJava, Map<String, Integer> ids) throws IOException {
        if (!Files.exists(rJava)) return;
        String text = Files.readString(rJava);
        // The class body runs to the first closing brace after its header, which holds because the
        // style class contains only fields.
        int start = text.indexOf("public static final class style {");
        int end = text.indexOf("}", start);
        // Matches aapt's compact field form, e.g. int Widget_Button=0x7f0f0012; where dots in the
        // name are already underscores, the same form R.txt uses.
        Matcher m = Pattern.compile("int (\\w+)=0x[0-9a-f]+;").matcher(text.substring(start, end));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // A style without a support_ twin in the table keeps the id aapt gave it.
            Integer support = ids.get("style support_" + m.group(1));
            m.appendReplacement(sb, support == null ? m.group() : "int " + m.group(1) + "=0x" + Integer.toHexString(support) + ";");
        }
        m.appendTail(sb);
        Files.writeString(rJava, text.substring(0, start) + sb + text.substring(end));
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside a values* directory (values, values-v21 and the like)
            // count; sorting fixes which file of a res dir defines an attr first.
            return s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
                    .sorted().collect(Collectors.toList());
        }
    }

    static void registerAttrs(Path res) throws Exception {
        for (Path f : valuesFiles(res)) {
            Document doc = parse(f);
            NodeList attrs = doc.getElementsByTagName("attr");
            for (int i = 0; i < attrs.getLength(); i++) {
                Element a = (Element) attrs.item(i);
                // Attrs inside declare-styleable count as well as top-level ones, as long as they
                // carry a format or child elements.
                if (isDefinition(a)) definedAttrs.add(a.getAttribute("name"));
            }
        }
    }

    /** Keeps the first definition of each attr: later ones become references (or go, at top level). */
    static void dedupeAttrs(Path res) throws Exception {
        for (Path f : valuesFiles(res)) {
            Document doc = parse(f);
            boolean changed = false;
            NodeList attrs = doc.getElementsByTagName("attr");
            List<Element> list = new ArrayList<>();
            // Copied out of the live NodeList first, since removing nodes during the loop would
            // shift its indexes.
            for (int i = 0; i < attrs.getLength(); i++) list.add((Element) attrs.item(i));
            Set<String> here = new HashSet<>();
            for (Element a : list) {
                String name = a.getAttribute("name");
                // android: attrs belong to the framework, and references without a format or
                // children define nothing, so both are left alone.
                if (name.startsWith("android:") || !isDefinition(a)) continue;
                // Kept when no earlier file defined the name, or when this same file already kept
                // it; here joins definedAttrs only after the file, so repeats within one file are
                // not stripped.
                if (!definedAttrs.contains(name) || here.contains(name)) { here.add(name); continue; }
                // Inside a declare-styleable the attr becomes a bare reference to the existing
                // definition, e.g. <attr name="colorAccent" format="color"/> turns into <attr
                // name="colorAccent"/>; a top-level duplicate is removed outright.
                if (a.getParentNode() instanceof Element && ((Element) a.getParentNode()).getTagName().equals("declare-styleable")) {
                    a.removeAttribute("format");
                    while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                } else {
                    a.getParentNode().removeChild(a);
                }
                changed = true;
            }
            definedAttrs.addAll(here);
            if (changed) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                // Files are rewritten only when something changed, so untouched values files keep
                // their original bytes.
                t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
            }
        }
    }

    static boolean isDefinition(Element a) {
        // A format attribute or any element child, such as enum or flag, makes it a definition;
        // whitespace text alone does not.
        if (a.hasAttribute("format")) return true;
        for (Node n = a.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return true;
        }
        return false;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /** "type name" -> id, from the table's R.txt. */
    static Map<String, Integer> readIds(Path rTxt) throws IOException {
        Map<String, Integer> ids = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // Lines look like "int attr colorAccent 0x7f040087", and the limit of 4 keeps the
            // value as one word; int[] lines and styleable indexes are skipped, and Integer.decode
            // reads the 0x form.
            String[] w = line.split(" ", 4);
            if (w.length == 4 && w[0].equals("int") && !w[1].equals("styleable")) {
                ids.put(w[1] + " " + w[2], Integer.decode(w[3].trim()));
            }
        }
        return ids;
    }

    /** Styleable arrays and their index fields of an R.txt: name -> ids, and field -> {styleable, index}. */
    static void readStyleables(List<String> lines, Map<String, long[]> arrays, Map<String, String[]> indexes) {
        for (String line : lines) {
            String[] w = line.split(" ", 4);
            if (w.length < 4 || !w[1].equals("styleable")) continue;
            if (w[0].equals("int[]")) {
                // Braces and spaces are dropped, so { 0x010100b2, 0x7f040031 } gives two longs and
                // {} gives an empty array.
                String body = w[3].replaceAll("[{}\\s]", "");
                arrays.put(w[2], body.isEmpty() ? new long[0]
                        : Arrays.stream(body.split(",")).mapToLong(x -> Long.decode(x)).toArray());
            } else {
                // An index line like "int styleable Foo_Bar_text 2" belongs to the longest array
                // name that is a prefix plus underscore: with arrays Foo and Foo_Bar it goes to
                // Foo_Bar. Only arrays read on earlier lines are candidates.
                String styleable = arrays.keySet().stream().filter(x -> w[2].startsWith(x + "_"))
                        .max(Comparator.comparingInt(String::length)).orElse(null);
                if (styleable != null) indexes.put(w[2], new String[] {styleable, w[3].trim()});
            }
        }
    }

    /**
     * A library's R with the fields its R.txt names and the ids of this table (AARs' R.txt carry no real ids).
     * Support layouts point at their support_ copies; styleables list their attrs sorted by id.
     */
    static void writeLibraryR(String pkg, Path rTxt, Path appRTxt, Map<String, Integer> ids, boolean support, Path rDir) throws IOException {
        Map<String, long[]> appArrays = new HashMap<>();
        Map<String, String[]> appIndexes = new HashMap<>();
        // The merged table's styleables give the real ids of the attrs, including framework ones
        // named android_x.
        readStyleables(Files.readAllLines(appRTxt), appArrays, appIndexes);
        Map<String, Long> attrIds = new HashMap<>();   // "name" or "android_name" -> id
        for (Map.Entry<String, String[]> e : appIndexes.entrySet()) {
            // The attr name is the field minus its styleable prefix, and its id is the array entry
            // at the index: with ActionBar {0x010100b2, 0x7f040031} and ActionBar_background 1,
            // background maps to 0x7f040031.
            String attr = e.getKey().substring(e.getValue()[0].length() + 1);
            attrIds.put(attr, appArrays.get(e.getValue()[0])[Integer.parseInt(e.getValue()[1])]);
        }
        Map<String, List<String>> fields = new TreeMap<>();
        List<String> lines = Files.readAllLines(rTxt);
        Map<String, long[]> arrays = new LinkedHashMap<>();
        Map<String, String[]> indexes = new LinkedHashMap<>();
        readStyleables(lines, arrays, indexes);
        for (String line : lines) {
            String[] w = line.split(" ", 4);
            if (w.length < 4 || w[1].equals("styleable")) continue;
            boolean renamed = support && (w[1].equals("layout") || w[1].equals("style"));
            // Support layouts and styles are looked up first under their support_ name, then under
            // the plain name; fields absent from the table are dropped.
            Integer id = ids.get(renamed ? w[1] + " support_" + w[2] : w[1] + " " + w[2]);
            if (id == null) id = ids.get(w[1] + " " + w[2]);
            if (id == null) continue;
            fields.computeIfAbsent(w[1], k -> new ArrayList<>())
                    .add("public static int " + w[2] + " = 0x" + Integer.toHexString(id) + ";");
        }
        for (String styleable : arrays.keySet()) {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, String[]> e : indexes.entrySet()) {
                if (e.getValue()[0].equals(styleable)) names.add(e.getKey());
            }
            // Array entries are ordered by attr id: the id from the table's styleables first, else
            // the plain attr id read as unsigned, else 0, which sorts first.
            names.sort(Comparator.comparingLong(f -> {
                String attr = f.substring(styleable.length() + 1);
                Integer plain = ids.get("attr " + attr);
                return attrIds.getOrDefault(attr, plain == null ? 0L : plain & 0xffffffffL);
            }));
            List<String> out = fields.computeIfAbsent("styleable", k -> new ArrayList<>());
            // The library's own array values are not used; each entry is recomputed from the table
            // the same way as the sort key.
            out.add("public static final int[] " + styleable + " = { " + names.stream().map(f -> {
                String attr = f.substring(styleable.length() + 1);
                Integer plain = ids.get("attr " + attr);
                return "0x" + Long.toHexString(attrIds.getOrDefault(attr, plain == null ? 0L : plain & 0xffffffffL));
            }).collect(Collectors.joining(", ")) + " };");
            // Index fields get their positions in the sorted array, e.g. android_layout at 0 and
            // background at 1 when their ids are 0x010100b2 and 0x7f040031.
            for (int pos = 0; pos < names.size(); pos++) out.add("public static int " + names.get(pos) + " = " + pos + ";");
        }
        StringBuilder sb = new StringBuilder("/* Generated by build/AndroidResources.java from the library's R.txt. */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n");
            for (String f : e.getValue()) sb.append("    ").append(f).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes each file and child directory before its parent.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
