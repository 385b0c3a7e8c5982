#!/usr/bin/env python3
"""Copies a library's res folder so that Debian's aapt (API 29) links it.

usage: linkable-res.py SRC_RES DEST_RES

aapt 10 predates some resource forms the current libraries ship. The copy
drops -v30 and newer qualifier folders and translations, writes <id> as
<item type="id">, inlines <macro> entries, drops format= on android:* attrs,
turns @id/ references in layouts into @+id/, writes percent dimens as
fraction items and drops android:lStar (keeping the styleable slot as a
local lStar attr, see prepare-android.sh).
"""
import os
import re
import shutil
import sys

src, dest = sys.argv[1], sys.argv[2]

LOCALE = re.compile(r"^[a-z]{2}(-r[A-Z]{2})?$|^b\+")
NEW_API = re.compile(r"-v(\d+)$")


def keep_folder(name):
    parts = name.split("-")
    if len(parts) > 1 and LOCALE.match("-".join(parts[1:3]) if parts[1].startswith("b+") else parts[1]):
        return False
    m = NEW_API.search(name)
    return not (m and int(m.group(1)) >= 30)


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')
PERCENT = re.compile(r'<dimen name="([^"]+)">[-0-9.]+%</dimen>')
macros, fractions = {}, set()
for folder in os.listdir(src):
    if folder.startswith("values"):
        for name in os.listdir(os.path.join(src, folder)):
            with open(os.path.join(src, folder, name), encoding="utf-8") as f:
                text = f.read()
            macros.update(MACRO.findall(text))
            fractions.update(PERCENT.findall(text))


def inline_macros(text):
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)].strip(), text)
    return re.sub(r"@dimen/([A-Za-z0-9_.]+)",
                  lambda m: ("@fraction/" if m.group(1) in fractions else "@dimen/") + m.group(1), text)


def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>',
                  r'<item name="\1" type="fraction">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="lStar" format="float"/>')
    return text


def fix_xml(text):
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    return text


for folder in sorted(os.listdir(src)):
    if not keep_folder(folder):
        continue
    os.makedirs(os.path.join(dest, folder), exist_ok=True)
    for name in os.listdir(os.path.join(src, folder)):
        s, d = os.path.join(src, folder, name), os.path.join(dest, folder, name)
        if not name.endswith(".xml"):
            shutil.copyfile(s, d)
            continue
        with open(s, encoding="utf-8") as f:
            text = f.read()
        text = inline_macros(text)
        if folder.startswith("values"):
            text = fix_values(text)
        else:
            text = fix_xml(text)
            if folder.startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
        with open(d, "w", encoding="utf-8") as f:
            f.write(text)
