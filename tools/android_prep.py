#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): AAR classes -> class path, aapt -> resources.

args: <basedir> <R.java path> <app package>
reads  target/aar-main.txt, target/aar-test.txt  (written by dependency:build-classpath)
writes target/classes, target/test-classes (AAR classes), target/aar/<name>/res,
       target/app-res (src/main/res + values/public.xml from R.java),
       target/generated-sources/aapt (library R.java files), target/app.ap_,
       target/test-classes/com/android/tools/test_config.properties
"""
import os, re, shutil, subprocess, sys, zipfile, io

base, rjava, pkg = sys.argv[1], sys.argv[2], sys.argv[3]
T = os.path.join(base, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def aars(name):
    txt = open(os.path.join(T, name)).read().strip()
    return [p for p in txt.split(os.pathsep) if p.endswith('.aar')] if txt else []


def unpack_classes(jar_bytes, dest):
    with zipfile.ZipFile(io.BytesIO(jar_bytes)) as jar:
        for n in jar.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                continue
            jar.extract(n, dest)


def patch_values(path):
    """aapt2-only syntax -> aapt1: <id name=x/> shorthand; format= on framework attrs in a styleable."""
    text = open(path, encoding='utf-8').read()
    new = re.sub(r'<id\b', '<item type="id"', text)
    new = re.sub(r'<attr\b([^>]*?)\s+format="[^"]*"([^>]*name="android:)', r'<attr\1\2', new)
    new = re.sub(r'(<attr\b[^>]*name="android:[^"]*")\s+format="[^"]*"', r'\1', new)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)


def unpack_aar(path, classes_dest, res_root):
    """classes.jar and libs/*.jar -> classes_dest; res/ -> res_root/<name>/res; returns (res dir, package, R.txt)."""
    name = os.path.basename(path)[:-4]
    res_dir, package, rtxt = None, None, ''
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unpack_classes(z.read(n), classes_dest)
            elif n.startswith('res/') and not n.endswith('/') and res_root:
                out = z.extract(n, os.path.join(res_root, name))
                if n.startswith('res/values') and n.endswith('.xml'):
                    patch_values(out)
                elif n.endswith('.xml'):  # aapt1 rejects forward @id/ references that aapt2 allows
                    text = open(out, encoding='utf-8').read()
                    open(out, 'w', encoding='utf-8').write(text.replace('"@id/', '"@+id/'))
                res_dir = os.path.join(res_root, name, 'res')
            elif n == 'R.txt':
                rtxt = z.read(n).decode()
            elif n == 'AndroidManifest.xml':
                package = re.search(r'package="([^"]+)"', z.read(n).decode()).group(1)
    return res_dir, package, rtxt


shutil.rmtree(os.path.join(T, 'aar'), ignore_errors=True)  # no stale res from other versions
main = aars('aar-main.txt')
test_only = [a for a in aars('aar-test.txt') if a not in main]
libs = []  # (res dir, package, R.txt) in Maven's class path order (aapt: first -S wins)
for a in main:
    libs.append(unpack_aar(a, os.path.join(T, 'classes'), os.path.join(T, 'aar')))
for a in test_only:
    unpack_aar(a, os.path.join(T, 'test-classes'), None)

# app res + public.xml generated from the committed R.java (only for resources res/ defines)
src_res = os.path.join(base, 'src/main/res')
app_res = os.path.join(T, 'app-res')
shutil.rmtree(app_res, ignore_errors=True)
shutil.copytree(src_res, app_res)
defined = {}  # (type, field name) -> resource name
for d in os.listdir(src_res):
    rtype = d.split('-')[0]
    for f in os.listdir(os.path.join(src_res, d)):
        p = os.path.join(src_res, d, f)
        if rtype != 'values':
            name = f.split('.')[0]
            defined[(rtype, name)] = name
        if f.endswith('.xml'):
            text = open(p, encoding='utf-8').read()
            for m in re.finditer(r'@\+id/([\w.]+)', text):
                defined[('id', m.group(1).replace('.', '_'))] = m.group(1)
            if rtype == 'values':
                for m in re.finditer(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|plurals|attr|item)\b([^>]*)>', text):
                    attrs = dict(re.findall(r'(\w+)="([^"]*)"', m.group(2)))
                    t = attrs.get('type', m.group(1)) if m.group(1) == 'item' else m.group(1)
                    t = {'string-array': 'array', 'integer-array': 'array'}.get(t, t)
                    if 'name' in attrs and not ':' in attrs['name']:
                        defined[(t, attrs['name'].replace('.', '_'))] = attrs['name']
publics, rtype = [], None
for line in open(rjava, encoding='utf-8'):
    m = re.search(r'class\s+(\w+)', line)
    if m and m.group(1) != 'R':
        rtype = m.group(1)
    m = re.search(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]{8}|\d+)\s*;', line)
    if m and (rtype, m.group(1)) in defined:
        name = defined[(rtype, m.group(1))]
        if rtype == 'id':  # @+id ids count as undefined for <public>: declare them as values too
            publics.append('  <item type="id" name="%s"/>' % name)
        publics.append('  <public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, int(m.group(2), 0)))
os.makedirs(os.path.join(app_res, 'values'), exist_ok=True)
with open(os.path.join(app_res, 'values', 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(publics))

gen = os.path.join(T, 'generated-sources', 'aapt')
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-I', FRAMEWORK, '-S', app_res]
for r, p, _ in libs:
    if r:
        cmd += ['-S', r]
assets = os.path.join(base, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
symdir = os.path.join(T, 'aapt-symbols')
os.makedirs(symdir, exist_ok=True)
cmd += ['-m', '-J', symdir, '--output-text-symbols', symdir, '-F', os.path.join(T, 'app.ap_')]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit('aapt failed: ' + ' '.join(cmd))
# aapt's R.java for the app package is not used: the committed R.java is the app's R.
# Each library gets an R class with the symbols its own R.txt names, valued as in the linked app.
final = {}
for line in open(os.path.join(symdir, 'R.txt')):
    kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
    final[(rtype, name)] = (kind, value)
done = set()
for _, package, rtxt in libs:
    if not package or not rtxt.strip() or package in done:
        continue
    done.add(package)
    classes = {}
    for line in rtxt.splitlines():
        kind, rtype, name = line.split(' ', 3)[:3]
        if (rtype, name) not in final:  # R.txt may name resources the AAR no longer has
            continue
        kind, value = final[(rtype, name)]
        classes.setdefault(rtype, []).append('    public static final %s %s = %s;' % (
            kind, name, value.replace('{', 'new int[] {') if kind == 'int[]' else value))
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('package %s;\npublic final class R {\n' % package)
        for rtype, fields in classes.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (rtype, '\n'.join(fields)))
        f.write('}\n')

cfg = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n'
            % (os.path.join(T, 'app.ap_'), os.path.join(base, 'src/main/AndroidManifest.xml'), assets, pkg))
print('android_prep: %d main AARs, %d test-only AARs, %d public ids, %d library R packages'
      % (len(main), len(test_only), len(publics), len(done)))
