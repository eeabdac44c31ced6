#!/usr/bin/env python3
"""Build step without Gradle: unpacks the AARs that Maven copied, makes their res readable for
Debian's aapt (v1, API 29 framework), links them with the app's res into R.java and a resource
APK, and writes Robolectric's test_config.properties.

usage: prepare_res.py BASEDIR TARGET
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base, target = sys.argv[1], sys.argv[2]
work = os.path.join(target, "aar-unpacked")
res_out = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")


def unzip_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith(".class") or (not n.endswith("/") and not n.startswith("META-INF/")):
                z.extract(n, dest)


def unpack(aar, classes_dir):
    stem = os.path.basename(aar)[:-4]
    dest = os.path.join(work, stem)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")]
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unzip_jar(jar, classes_dir)
    return stem, dest


def framework_attrs():
    cache = os.path.join(target, "framework-attrs.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r"android:attr/(\w+)", out)))
        with open(cache, "w") as f:
            f.write("\n".join(names))
    return set(open(cache).read().split())


ATTRS = None
EXTRA_ATTRS = set()


def fix_styleable(block):
    seen = set()

    def one(m):
        name = re.search(r'name="([^"]+)"', m.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        text = m.group(0)
        if name.startswith("android:"):
            short = name[len("android:"):]
            text = re.sub(r'\s+format="[^"]*"', "", text)
            if short not in ATTRS:
                EXTRA_ATTRS.add("android_" + short)
                text = text.replace('"%s"' % name, '"android_%s"' % short)
        return text

    return re.sub(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', one, block, flags=re.S)


def process_values(text):
    text = re.sub(r"<macro name=.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<id name=", '<item type="id" name=', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", lambda m: fix_styleable(m.group(0)), text, flags=re.S)
    return text


def strip_new_android_attrs(text):
    return re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in ATTRS else "", text)


def new_qualifier(folder):
    return any(int(v) >= 30 for v in re.findall(r"-v(\d+)", folder))


def prepare_res(stem, src):
    res = os.path.join(src, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        return None
    dest = os.path.join(res_out, stem)
    shutil.rmtree(dest, ignore_errors=True)
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for fn in os.listdir(os.path.join(res, folder)):
                t = open(os.path.join(res, folder, fn), encoding="utf-8").read()
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
    for folder in os.listdir(res):
        if new_qualifier(folder):
            continue
        os.makedirs(os.path.join(dest, folder))
        for fn in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, fn)
            out = os.path.join(dest, folder, fn)
            if not fn.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            for _ in range(3):
                text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
            if folder.startswith("values"):
                text = process_values(text)
            else:
                text = strip_new_android_attrs(text)
                if folder.startswith("layout"):
                    text = text.replace('"@id/', '"@+id/')
            open(out, "w", encoding="utf-8").write(text)
    return dest


def main():
    global ATTRS
    ATTRS = framework_attrs()
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_dir = os.path.join(target, "aar", "main")
    test_dir = os.path.join(target, "aar", "test")
    main_aars = sorted(os.listdir(main_dir))
    packages, res_dirs = [], []
    for aar in main_aars:
        stem, dest = unpack(os.path.join(main_dir, aar), classes)
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        r = prepare_res(stem, dest)
        if r:
            res_dirs.append(r)
    if os.path.isdir(test_dir):
        for aar in sorted(set(os.listdir(test_dir)) - set(main_aars)):
            unpack(os.path.join(test_dir, aar), test_classes)
    extra = os.path.join(res_out, "_extra_attrs", "values")
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, "attrs.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '  <attr name="%s" format="reference|string|color|dimension|float|integer|boolean|fraction"/>\n' % a
            for a in sorted(EXTRA_ATTRS)))
    res_dirs.append(os.path.dirname(extra))
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "--extra-packages", ":".join(sorted(set(packages))),
           "-J", gen, "-M", manifest, "-S", os.path.join(base, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-I", FRAMEWORK, "-F", apk]
    subprocess.run(cmd, check=True)
    cfg_dir = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norsalor.wallet\n"
                % (manifest, apk))


main()
