#!/usr/bin/env python3
"""Finds the files of src/main/java and stubs/java that compile now: compiles all, drops every file with an
error, repeats until javac is clean, then writes the rest as the <excludes> list of pom.xml (between the marker
comments). With --dry it writes nothing and prints the errors of the first round for the files whose path
contains one of the other arguments.
Run from the project after `mvn -q generate-sources` (it needs target/aars and target/generated-sources/r)."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
cp = subprocess.run(['mvn', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout'],
                    capture_output=True, text=True).stdout.strip().splitlines()[-1]
roots = ['src/main/java', 'stubs/java', 'target/generated-sources/r']
def java(root):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.java'))
dry = '--dry' in sys.argv
want = [a for a in sys.argv[1:] if a != '--dry']
main = java('src/main/java') + java('stubs/java')
fixed = java('target/generated-sources/r')
keep = set(main)
out = tempfile.mkdtemp()
while True:
    with open(out + '/files', 'w') as f:
        f.write('\n'.join(fixed + sorted(keep)))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-source', '8', '-target', '8', '-implicit:none',
                        '-Xbootclasspath/a:target/aars/aar-classes.jar', '-cp', cp, '-sourcepath', '',
                        '-d', out + '/classes', '-Xmaxerrs', '100000', '@' + out + '/files'],
                       capture_output=True, text=True)
    bad = set(m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if dry:
        for block in re.split(r'\n(?=\S+\.java:\d+: )', r.stderr):
            if any(w in block.split(':')[0] for w in want):
                print(block)
        sys.exit(0)
    if r.returncode == 0 or not bad:
        break
    if bad - keep:
        sys.exit('errors in the generated R classes:\n' + r.stderr[:5000])
    keep -= bad
left = sorted(set(main) - keep)
strip = lambda p: p.split('/java/', 1)[1]
print(len(keep), 'in the build,', len(left), 'out', file=sys.stderr)
pom = open('pom.xml').read()
ex = ''.join('\n            <exclude>%s</exclude>' % strip(p) for p in left)
pom = re.sub(r'(<!-- out:start -->).*?(\s*<!-- out:end -->)', lambda m: m.group(1) + ex + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
