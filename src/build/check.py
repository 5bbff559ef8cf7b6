#!/usr/bin/env python3
"""Developer tool: compiles the whole tree (every first-commit file, staged or not, stubs/java and the
generated R classes) with javac into a scratch folder and prints the errors per file.

  src/build/check.py                 errors of every file, grouped per file
  src/build/check.py PATH-PART ...   only the files whose path contains one of the parts
  src/build/check.py --summary       one line a file: its error count
  src/build/check.py --stage         rewrites pom.xml's staged list: the first-commit files
                                     that don't compile yet (repeats until the rest compiles)
  --r                                regenerate the R classes first (aapt), e.g. after res/ changed

Needs one `mvn -q generate-sources` first (class path files, unpacked AARs, R classes).
"""
import glob, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
T = os.path.join(ROOT, "target")
MAIN = os.path.join(ROOT, "src/main/java")


def classpath():
    cp = open(os.path.join(T, "compile-classpath.txt")).read().strip().split(":")
    for d in sorted(glob.glob(os.path.join(T, "aar/*"))):
        if os.path.exists(os.path.join(T, "aar-files", os.path.basename(d) + ".aar")):
            cp += [j for j in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs/*.jar")) if os.path.exists(j)]
    return ":".join(cp)


def first_commit_files():
    out = subprocess.run(["git", "ls-tree", "-r", "--name-only", "8e0ac974948659eab51acbf2d4ed38faf4e7b8a1", "src/main/java"],
                         cwd=ROOT, capture_output=True, text=True).stdout.split()
    if not out:
        sys.exit("git ls-tree gave nothing: run in the checkout or set GIT_DIR")
    return {f for f in out if f.endswith(".java")}


def sources(excluded=()):
    files = []
    for base in (MAIN, os.path.join(ROOT, "stubs/java"), os.path.join(T, "generated-sources/r")):
        for dp, _, fns in os.walk(base):
            for fn in fns:
                if fn.endswith(".java") and re.match(r"^[A-Za-z_$][\w$]*\.java$", fn):
                    p = os.path.relpath(os.path.join(dp, fn), ROOT)
                    if p not in excluded:
                        files.append(p)
    return files


def compile_(files):
    with tempfile.TemporaryDirectory() as out:
        argf = os.path.join(out, "args")
        with open(argf, "w") as f:
            f.write("\n".join(files))
        r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-Xmaxerrs", "100000", "-proc:none",
                            "-J-Xmx2g", "-d", os.path.join(out, "c"), "-cp", classpath(), "@" + argf],
                           cwd=ROOT, capture_output=True, text=True)
    errs = {}
    cur = None
    for line in r.stderr.splitlines():
        m = re.match(r"^(\S+\.java):(\d+): error: (.*)$", line)
        if m:
            cur = os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)
            errs.setdefault(cur, []).append(f"{m.group(2)}: {m.group(3)}")
        elif cur and line.startswith("  symbol:"):
            errs[cur][-1] += "  [" + line.strip() + "]"
    if r.returncode and not errs:
        print(r.stderr[-3000:])
    return errs


def stage():
    """Leaves out what doesn't compile: first-commit files in the STAGED list, new files in the
    STAGED-NEW list (new files that wait on first-commit files still left out)."""
    first = first_commit_files()
    excluded = set()
    while True:
        errs = compile_(sources(excluded))
        bad = set(errs) - excluded
        if not bad:
            break
        excluded |= bad
        print(f"excluding {len(bad)} more ({len(excluded)} in all)", flush=True)
    rel = lambda f: os.path.relpath(os.path.join(ROOT, f), MAIN) if f.startswith("src/main/java/") else None
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    old = set(re.findall(r"<exclude>(.*?)</exclude>", re.search(r"<!--STAGED-BEGIN-->(.*?)<!--STAGED-END-->", pom, re.S).group(1)))
    firsts = sorted(rel(f) for f in excluded if f in first)
    # pieces such as A.2.java are not classes of their own: they stay out until merged into A.java
    firsts += sorted(rel(f) for f in first if os.path.exists(os.path.join(ROOT, f))
                     and not re.match(r"^[A-Za-z_$][\w$]*\.java$", os.path.basename(f)))
    news = sorted(f for f in excluded if f not in first)
    outside = [f for f in news if not f.startswith("src/main/java/")]
    if outside:
        print("files outside src/main/java don't compile; fix them first:")
        for f in outside:
            print("  ", f, errs.get(f, [])[:3])
        sys.exit(1)
    news = [rel(f) for f in news]
    block = lambda tag, names: "<!--%s-BEGIN-->\n%s<!--%s-END-->" % (tag, "".join(f"            <exclude>{f}</exclude>\n" for f in names), tag)
    pom = re.sub(r"<!--STAGED-BEGIN-->.*?<!--STAGED-END-->", lambda m: block("STAGED", firsts), pom, flags=re.S)
    pom = re.sub(r"<!--STAGED-NEW-BEGIN-->.*?<!--STAGED-NEW-END-->", lambda m: block("STAGED-NEW", news), pom, flags=re.S)
    open(os.path.join(ROOT, "pom.xml"), "w").write(pom)
    print(f"staged list: {len(firsts)} first-commit files left out ({len(old)} before); {len(news)} new files wait")
    back = [f for f in firsts if f not in old]
    if back:
        print("WARNING: these compiled before and are back in the list:", *back, sep="\n  ")


def regen_r():
    """Runs aapt alone (as aar.sh does) into a fresh folder, then swaps it in."""
    s_args = ["-S", os.path.join(ROOT, "src/main/res")]
    pkgs = {"com.cydelix.tangmeeting"}
    if not os.path.exists(os.path.join(MAIN, "com/example/asmack_gocom/R.java")):
        pkgs.add("com.example.asmack_gocom")
    for d in sorted(glob.glob(os.path.join(T, "aar/*"))):
        if not os.path.exists(os.path.join(T, "aar-files", os.path.basename(d) + ".aar")):
            continue
        if os.path.isdir(os.path.join(d, "res")) and os.listdir(os.path.join(d, "res")):
            s_args += ["-S", os.path.join(d, "res")]
        rt = os.path.join(d, "R.txt")
        if os.path.exists(rt) and os.path.getsize(rt):
            m = re.search(r'package="([^"]*)"', open(os.path.join(d, "AndroidManifest.xml")).read())
            pkgs.add(m.group(1))
    tmp = tempfile.mkdtemp(dir=T, prefix="r-")
    r = subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
                        "-I", "/usr/share/android-framework-res/framework-res.apk", *s_args,
                        "--extra-packages", ":".join(sorted(pkgs)), "-J", tmp], capture_output=True, text=True)
    if r.returncode:
        print(r.stderr[-5000:])
        subprocess.run(["rm", "-rf", tmp])
        sys.exit("aapt failed")
    old = os.path.join(T, "generated-sources/r")
    trash = tmp + "-old"
    if os.path.exists(old):
        os.rename(old, trash)
    os.rename(tmp, old)
    subprocess.run(["rm", "-rf", trash])


def main():
    args = sys.argv[1:]
    if "--r" in args:
        args.remove("--r")
        regen_r()
    if args == ["--stage"]:
        return stage()
    summary = "--summary" in args
    parts = [a for a in args if a != "--summary"]
    errs = compile_(sources())
    n = 0
    for f in sorted(errs):
        if parts and not any(p in f for p in parts):
            continue
        n += len(errs[f])
        if summary:
            print(f"{len(errs[f]):5d} {f}")
        else:
            print(f"== {f} ({len(errs[f])})")
            for e in errs[f]:
                print("   ", e)
    print(f"{n} errors in {sum(1 for f in errs if not parts or any(p in f for p in parts))} files "
          f"({sum(len(v) for v in errs.values())} in {len(errs)} files in all)")


if __name__ == "__main__":
    main()
