#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin).

- unpacks the AARs that maven-dependency-plugin copied to target/aars (classes to target/classes or
  target/test-classes, resources to target/aar/<name>/res, fixed up for aapt v1);
- runs Debian's aapt over src/main/res and the AARs' resources: one R with the same ids under the
  app's packages and every AAR's package, and the resources APK that Robolectric loads;
- compiles the R classes once with javac;
- writes BuildConfig for com.live.voice_room and com.privador.library;
- copies the first-commit sources that build/sources.list names to target/staged;
- relocates the kotlin-android-extensions compiler plugin for the unshaded compiler (jarjar);
- writes com/android/tools/test_config.properties for Robolectric.
Steps whose inputs did not change since the last run are skipped (stamps in target/stamps).
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

base, target = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
res_dir = os.path.join(base, "src/main/res")
assets_dir = os.path.join(base, "src/main/assets")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"
own_packages = ["com.live.voice_room", "com.privador.library", "com.seldalia.module_common_business"]
stamps = os.path.join(target, "stamps")
os.makedirs(stamps, exist_ok=True)


def digest(paths):
    h = hashlib.sha1()
    for p in sorted(paths):
        h.update(p.encode())
        st = os.stat(p)
        h.update(("%d:%d" % (st.st_size, st.st_mtime_ns)).encode())
    return h.hexdigest()


def tree_files(root):
    out = []
    for d, _, files in os.walk(root):
        out += [os.path.join(d, f) for f in files]
    return out


def unchanged(name, key):
    f = os.path.join(stamps, name)
    return os.path.exists(f) and open(f).read() == key


def stamp(name, key):
    open(os.path.join(stamps, name), "w").write(key)


def unzip_jar(data_or_path, dest):
    with zipfile.ZipFile(data_or_path) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") and not (
                    n.startswith("META-INF/services/") or n.endswith(".kotlin_module")):
                continue
            z.extract(n, dest)


# 1. AARs
aar_info = []  # (name, res dir or None, package)
for scope, dest in (("main", os.path.join(target, "classes")), ("test", os.path.join(target, "test-classes"))):
    aars = sorted(glob.glob(os.path.join(target, "aars", scope, "*.aar")))
    key = digest(aars)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(target, "aar", name)
        if not unchanged("aar-" + scope, key):
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            with zipfile.ZipFile(aar) as z:
                for n in z.namelist():
                    if n.startswith("res/") or n == "AndroidManifest.xml":
                        z.extract(n, out)
                    elif n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        import io
                        unzip_jar(io.BytesIO(z.read(n)), dest)
            fix_dir = os.path.join(out, "res")
            for f in tree_files(fix_dir):
                if not f.endswith(".xml"):
                    continue
                t = open(f, encoding="utf-8").read()
                u = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
                u = re.sub(r"<attr\s[^>]*name=\"android:[^>]*>",
                           lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), u)
                if u != t:
                    open(f, "w", encoding="utf-8").write(u)
        if scope == "main":
            m = os.path.join(out, "AndroidManifest.xml")
            pkg = re.search(r'package="([^"]+)"', open(m, encoding="utf-8").read()).group(1) if os.path.exists(m) else None
            r = os.path.join(out, "res")
            aar_info.append((name, r if os.path.isdir(r) and os.listdir(r) else None, pkg))
    stamp("aar-" + scope, key)

# 2. aapt: one R for every package, and the resources APK
gen_r = os.path.join(target, "generated-sources", "r")
ap = os.path.join(target, "resources.ap_")
res_inputs = tree_files(res_dir) + tree_files(assets_dir) + [manifest] + [f for _, r, _ in aar_info if r for f in tree_files(r)]
key = digest(res_inputs)
if not unchanged("aapt", key) or not os.path.exists(ap):
    ids_dir = os.path.join(target, "ids", "values")
    os.makedirs(ids_dir, exist_ok=True)
    ids = set()
    for root in [res_dir] + [r for _, r, _ in aar_info if r]:
        for f in tree_files(root):
            if f.endswith(".xml"):
                ids.update(re.findall(r"@\+id/([A-Za-z0-9_.]+)", open(f, encoding="utf-8", errors="replace").read()))
    with open(os.path.join(ids_dir, "all_ids.xml"), "w") as o:
        o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        o.writelines('  <item type="id" name="%s"/>\n' % i for i in sorted(ids))
        o.write("</resources>\n")
    packages = own_packages + sorted({p for _, r, p in aar_info if p and r})
    shutil.rmtree(gen_r, ignore_errors=True)
    os.makedirs(gen_r)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", gen_r, "-F", ap,
           "--extra-packages", ":".join(packages)]
    if os.path.isdir(assets_dir):
        cmd += ["-A", assets_dir]
    for r in [res_dir] + [r for _, r, _ in aar_info if r] + [os.path.dirname(ids_dir)]:
        if os.path.isdir(r):
            cmd += ["-S", r]
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stderr)
        sys.exit("aapt failed")
    # R classes: comments stripped, compiled once
    r_src = []
    for f in tree_files(gen_r):
        if f.endswith("R.java"):
            t = open(f, encoding="utf-8").read()
            t = re.sub(r"/\*.*?\*/", "", t, flags=re.S)
            t = "\n".join(l for l in t.splitlines() if l.strip())
            open(f, "w", encoding="utf-8").write(t)
            r_src.append(f)
    r_classes = os.path.join(target, "r-classes")
    shutil.rmtree(r_classes, ignore_errors=True)
    os.makedirs(r_classes)
    argf = os.path.join(target, "r-sources.txt")
    open(argf, "w").write("\n".join(r_src))
    p = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                        "-J-Xmx2g", "-d", r_classes, "@" + argf], capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stderr)
        sys.exit("javac of R failed")
    stamp("aapt", key)
shutil.copytree(os.path.join(target, "r-classes"), os.path.join(target, "classes"), dirs_exist_ok=True)

# 3. BuildConfig
bc_dir = os.path.join(target, "generated-sources", "buildconfig")
for pkg in ("com.live.voice_room", "com.privador.library"):
    d = os.path.join(bc_dir, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "BuildConfig.java"), "w") as o:
        o.write("/**\n * Automatically generated file. DO NOT MODIFY\n */\npackage %s;\n\n" % pkg)
        o.write("public final class BuildConfig {\n")
        o.write('  public static final boolean DEBUG = Boolean.parseBoolean("true");\n')
        if pkg == "com.live.voice_room":
            o.write('  public static final String APPLICATION_ID = "com.chunfeng.live.cavs";\n')
        else:
            o.write('  public static final String LIBRARY_PACKAGE_NAME = "%s";\n' % pkg)
        o.write('  public static final String BUILD_TYPE = "debug";\n')
        o.write('  public static final String FLAVOR = "common";\n')
        o.write("}\n")

# 4. the staged sources: the first-commit files that build/sources.list names
src = os.path.join(base, "src/main/java")
staged = os.path.join(target, "staged")
patterns = [l.strip() for l in open(os.path.join(base, "build/sources.list")) if l.strip() and not l.startswith("#")]


def to_regex(p):
    p = p.rstrip("/")
    if os.path.isdir(os.path.join(src, p)):
        p += "/**"
    r = re.escape(p).replace(r"\*\*", "\0").replace(r"\*", "[^/]*").replace("\0", ".*")
    return re.compile(r + "$")


regexes = [to_regex(p) for p in patterns]
wanted = set()
for f in tree_files(src):
    rel = os.path.relpath(f, src)
    if any(r.match(rel) for r in regexes):
        wanted.add(rel)
for f in tree_files(staged) if os.path.isdir(staged) else []:
    if os.path.relpath(f, staged) not in wanted:
        os.remove(f)
for rel in wanted:
    s, d = os.path.join(src, rel), os.path.join(staged, rel)
    if not os.path.exists(d) or os.stat(d).st_mtime_ns != os.stat(s).st_mtime_ns:
        os.makedirs(os.path.dirname(d), exist_ok=True)
        shutil.copy2(s, d)
os.makedirs(staged, exist_ok=True)

# 5. kotlin-android-extensions, relocated for the unshaded compiler of kotlin-maven-plugin
tools = os.path.join(target, "tools")
plugin = os.path.join(tools, "kotlin-android-extensions-relocated.jar")
if not os.path.exists(plugin):
    rules = os.path.join(tools, "rules.txt")
    open(rules, "w").write("rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1\n")
    cp = ":".join(os.path.join(tools, j) for j in ("jarjar.jar", "asm.jar", "asm-commons.jar", "asm-tree.jar"))
    subprocess.run(["java", "-cp", cp, "org.pantsbuild.jarjar.Main", "process", rules,
                    os.path.join(tools, "kotlin-android-extensions.jar"), plugin], check=True)

# 6. Robolectric's test config
cfg = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as o:
    o.write("android_merged_manifest=%s\n" % manifest)
    o.write("android_resource_apk=%s\n" % ap)
    o.write("android_custom_package=com.live.voice_room\n")
