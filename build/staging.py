#!/usr/bin/env python3
"""Edits the staging list in pom.xml: staging.py add|remove PATH... (paths under src/main/java)."""
import re, sys
op, paths = sys.argv[1], sys.argv[2:]
s = open('pom.xml').read()
m = re.search(r'(<!-- STAGING-LIST -->\n)(.*?)(                  </excludes>)', s, flags=re.S)
ex = set(re.findall(r'<exclude>(.*?)</exclude>', m.group(2)))
ex = ex | set(paths) if op == 'add' else ex - set(paths)
lines = ''.join('                    <exclude>%s</exclude>\n' % p for p in sorted(ex))
open('pom.xml', 'w').write(s[:m.start(2)] + lines + s[m.end(2):])
print(len(ex), 'excluded')
