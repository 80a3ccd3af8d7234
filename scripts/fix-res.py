#!/usr/bin/env python3
"""Rewrites copies of library res/ folders so that Debian's aapt (Android 10) reads them."""
import os, re, shutil, sys

root = sys.argv[1]
for lib in os.listdir(root):
    res = os.path.join(root, lib)
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for d in os.listdir(res):
        if d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                text = open(os.path.join(res, d, f), encoding='utf-8').read()
                for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[name] = value
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if d.startswith('values'):
                new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
                new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                             r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
            else:
                new = new.replace('"@id/', '"@+id/')
                new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)
