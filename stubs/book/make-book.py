#!/usr/bin/env python3
"""Zips stubs/book/src into a book zip and writes the matching Book.xml beside it.

    python3 stubs/book/make-book.py OUT.zip [SERVER_COPY.zip] [--zip-url URL] [--sample]
    python3 stubs/book/make-book.py --media     # rewrite the tiny PNG/WAV/SQLite files in src

--sample writes a sample's zip: the same book opening from sampleapp.xml (the app opens a sample from there).
The zip is deterministic (sorted entries, fixed dates), so the same src gives the same checksum.
Checksum = MD5 of the zip, as the stand-in server computes it for a title's zip.
"""
import hashlib, math, os, sqlite3, struct, sys, wave, zipfile, zlib
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = os.path.join(HERE, "src")
APP_ID = "10001"                      # StandaloneApp prefixes "81": book id 8110001
APP_NAME = "The Lighthouse Keeper"
APP_IMAGE = "images/cover.png"        # read by StandaloneApp, not used further
DATE = (1980, 1, 1, 0, 0, 0)


def build_zip(out, sample=False):
    os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
    files = []
    for root, _, names in os.walk(SRC):
        for n in names:
            full = os.path.join(root, n)
            files.append(os.path.relpath(full, SRC).replace(os.sep, "/"))
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for rel in sorted(files):
            info = zipfile.ZipInfo("sampleapp.xml" if sample and rel == "app.xml" else rel, DATE)
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            with open(os.path.join(SRC, rel), "rb") as f:
                z.writestr(info, f.read())
    with open(out, "rb") as f:
        return hashlib.md5(f.read()).hexdigest()


def book_xml(checksum, zip_url):
    parts = [("ApplicationId", APP_ID), ("ApplicationName", APP_NAME),
             ("ApplicationImage", APP_IMAGE), ("ApplicationZipfile", zip_url), ("Checksum", checksum)]
    body = "".join("  <%s>%s</%s>\n" % (k, escape(v), k) for k, v in parts)
    return '<?xml version="1.0" encoding="UTF-8"?>\n<PapertrellApplication>\n%s</PapertrellApplication>\n' % body


# ---- tiny binary files (run with --media; the results are kept in src) ----

def png(path, w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    write(path, data)


def wav(path, freq, ms):
    full = os.path.join(SRC, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    rate = 8000
    with wave.open(full, "wb") as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(rate)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(rate * ms // 1000)))


def mp4(path, ms):
    """An MP4 container with a movie header only (no tracks): enough for a player to be handed a real file."""
    box = lambda t, d: struct.pack(">I", 8 + len(d)) + t + d
    mvhd = box(b"mvhd", struct.pack(">I5I", 0, 0, 0, 1000, ms, 0x10000) + struct.pack(">H10x", 0x100)
               + struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000) + bytes(24) + struct.pack(">I", 1))
    write(path, box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isommp41") + box(b"moov", mvhd))


def write(path, data):
    full = os.path.join(SRC, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def search_db(path):
    full = os.path.join(SRC, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    if os.path.exists(full):
        os.remove(full)
    db = sqlite3.connect(full)
    # MA03 reads: SELECT IndexID,InternalLink,Data FROM MA03_<instanceId without '-'> WHERE Data like '%term%'
    db.execute("CREATE TABLE MA03_ma03 (IndexID INTEGER, InternalLink TEXT, Data TEXT)")
    db.executemany("INSERT INTO MA03_ma03 VALUES (?,?,?)", [
        (1, "papertrell://navigatetocomponent/ff01?selector=storm",
         "The Storm. The wind rose at dusk and the keeper climbed the tower to light the lamp."),
        (2, "papertrell://navigatetocomponent/ff02?selector=log",
         "Keeper's log. Wind north-east, sea rough, one ship seen at midnight without lights."),
        (3, "papertrell://navigatetocomponent/ff04?selector=lamp",
         "The lamp room. The lens turns once every ten seconds; the keeper trims the wick at dusk."),
        (4, "papertrell://navigatetocomponent/appendix?selector=words",
         "Appendix. A few words of the sea: lee, swell, tide, wick, lens."),
    ])
    db.commit()
    db.close()


def media():
    colours = {"read": (29, 53, 87), "media": (69, 123, 157), "quiz": (230, 57, 70), "apps": (42, 157, 143)}
    for name, rgb in colours.items():
        for d in ("ldpi", "hdpi", "xhdpi"):   # HS tiles get a density suffix: @ldpi, @hdpi or @xhdpi
            png("tiles/%s@%s.png" % (name, d), 12, 12, rgb)
    for name, rgb in {"home": (241, 250, 238), "search": (168, 218, 220)}.items():
        png("appbar/%s.png" % name, 8, 8, rgb)
    for name, size, rgb in [("bg", (8, 8), (241, 250, 238)), ("splash", (8, 8), (29, 53, 87)),
                            ("banner", (16, 8), (69, 123, 157)), ("cover", (8, 12), (29, 53, 87)),
                            ("arrow", (8, 8), (29, 53, 87)), ("icon-chapter", (8, 8), (230, 57, 70)),
                            ("icon-supper", (8, 8), (244, 162, 97)), ("grade-low", (8, 8), (230, 57, 70)),
                            ("grade-high", (8, 8), (42, 157, 143)), ("map", (64, 48), (168, 218, 220)),
                            ("tower-day", (32, 24), (250, 220, 120)), ("tower-night", (32, 24), (20, 30, 60)),
                            ("shore-rocks", (32, 24), (110, 110, 110)), ("shore-boat", (32, 24), (60, 120, 170))]:
        png("images/%s.png" % name, size[0], size[1], rgb)
    for suffix in ("", "@ldpi", "@hdpi", "@xhdpi", "@xxxhdpi"):   # MG03 AlbumArt density names
        png("audio/cover%s.png" % suffix, 10, 10, (38, 70, 83))
    png("video/intro.png", 16, 9, (29, 53, 87))
    png("video/storm.png", 16, 9, (69, 69, 90))
    mp4("video/intro.mp4", 500)
    mp4("video/storm.mp4", 500)
    wav("audio/track1.wav", 440, 500)
    wav("audio/track2.wav", 660, 500)
    search_db("data/search.sqlite")


def main(argv):
    if argv[:1] == ["--media"]:
        media()
        return 0
    zip_url = "Book.zip"
    sample = "--sample" in argv
    argv = [a for a in argv if a != "--sample"]
    if "--zip-url" in argv:
        i = argv.index("--zip-url")
        zip_url = argv[i + 1]
        argv = argv[:i] + argv[i + 2:]
    if not argv or len(argv) > 2:
        print(__doc__.strip(), file=sys.stderr)
        return 2
    out = argv[0]
    checksum = build_zip(out, sample)
    with open(os.path.join(os.path.dirname(os.path.abspath(out)), "Book.xml"), "w", encoding="utf-8") as f:
        f.write(book_xml(checksum, zip_url))
    if len(argv) == 2:
        os.makedirs(os.path.dirname(os.path.abspath(argv[1])), exist_ok=True)
        with open(out, "rb") as a, open(argv[1], "wb") as b:
            b.write(a.read())
    print("%s checksum %s (book id 81%s)" % (out, checksum, APP_ID))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
