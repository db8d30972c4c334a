#!/usr/bin/env python3
"""Builds the theme file src/main/assets/theme.apk from this folder: a resource table holding
Mapping's colours at Mapping's ids. aapt 1 sets no package id, so the table is made as 0x7f and
its package id then patched to 0x7e. Run: python3 src/theme/build.py"""
import os, struct, subprocess, tempfile, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "main", "assets", "theme.apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

with tempfile.TemporaryDirectory() as tmp:
    apk = os.path.join(tmp, "theme.apk")
    subprocess.run(["aapt", "package", "-f", "-M", os.path.join(HERE, "AndroidManifest.xml"),
                    "-S", os.path.join(HERE, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(OUT, "w") as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == "resources.arsc":
                # walk the chunks after the 12-byte table header to the package chunk (type 0x0200)
                data, pos = bytearray(data), 12
                while struct.unpack_from("<H", data, pos)[0] != 0x0200:
                    pos += struct.unpack_from("<I", data, pos + 4)[0]
                struct.pack_into("<I", data, pos + 8, 0x7e)
            zout.writestr(info, bytes(data))
