#!/usr/bin/env python3
"""Finds the files under src/main/java that don't compile yet and writes them as the exclude list of pom.xml.
Run after `mvn -o generate-sources` (it needs target/classes, the R and the protobuf Java):
    python3 tools/compile-set.py
Files named in tools/other-version.txt stay out for good (marked so in the pom); the rest are pending."""
import os, re, shutil, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
src = 'src/main/java'
listed = [l.strip() for l in open('tools/other-version.txt') if l.strip() and not l.startswith('#')]
always = set(l[1:] for l in listed if l.startswith('!'))
other = set(l.lstrip('!') for l in listed)
gen = ['target/generated-sources/r', 'target/generated-sources/protobuf/java', 'stubs/sdk/java']
files = sorted(os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs if f.endswith('.java'))
extra = [os.path.join(d, f) for g in gen if os.path.isdir(g) for d, _, fs in os.walk(g) for f in fs if f.endswith('.java')]
subprocess.run(['mvn', '-o', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                '-Dmdep.includeScope=compile'], check=True)
cp = 'target/classes:' + open('target/cp.txt').read().strip()
out = 'target/compile-set-classes'
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out)
keep = [f for f in files if f not in always]
while True:
    args = ['javac', '--release', '8', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8',
            '-cp', cp, '-d', out] + [os.path.join(src, f) for f in keep] + extra
    r = subprocess.run(args, capture_output=True, text=True)
    bad = set()
    for line in r.stderr.splitlines():
        m = re.match(r'^(\S+\.java):\d+: error', line)
        if m:
            p = os.path.relpath(m.group(1), root)
            if p.startswith(src + '/'):
                bad.add(os.path.relpath(p, src))
            elif r.returncode:
                print('error outside src/main/java:', line, file=sys.stderr)
    if r.returncode == 0:
        break
    if not bad:
        print(r.stderr[-3000:], file=sys.stderr); sys.exit(1)
    keep = [f for f in keep if f not in bad]
pending = [f for f in files if f not in keep and f not in other]
lines = ['            <!-- other-version copies: stay out for good (README) -->']
lines += ['            <exclude>%s</exclude>' % f for f in files if f in other and f not in keep]
lines += ['            <!-- pending: not compiling yet -->']
lines += ['            <exclude>%s</exclude>' % f for f in pending]
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES-BEGIN -->\n).*?(\s*<!-- EXCLUDES-END -->)',
             lambda m: m.group(1) + '\n'.join(lines) + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print('%d files, %d built, %d other-version out, %d pending' % (len(files), len(keep), len(files) - len(keep) - len(pending), len(pending)))
