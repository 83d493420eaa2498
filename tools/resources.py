#!/usr/bin/env python3
"""Writes the binary resources of src/main/resources: the menu table mt, the sound table st,
silent sound files, and blank placeholder images (one flat colour each) for the sprite table gt
and the splash s0.png. Run it from the project root after changing a table below or gt."""
import struct, zlib, os

OUT = "src/main/resources"

# Menu items, as MenuReader reads them.
def M(text, command, arg=0, icon=1): return (0, [text, command, arg, icon])
def T(text, anchor=1, font=1): return (1, [text, anchor, font])
def V(option): return (2, [option])
def L(key, group): return (3, [key, group])
def K(left, left_arg, left_label, right, right_arg, right_label): return (4, [left, left_arg, left_label, right, right_arg, right_label])
def TITLE(text): return (5, [text])

BACK = K(-1, 0, 0, 4101, 0, 4)
MENUS = {  # id: (layout flags, items)
    2: (1, [TITLE(0), M(28, 19), M(29, 15), M(30, 0x5009), K(-1, 0, 0, 6, 0, 4)]),
    3: (1, [M(0, 20), M(1, 0x4006), M(2, 0x400F), M(3, 0x4007), M(14, 0x4008), M(16, 0x401B), M(21, 4100)]),
    4: (4, [M(38, 2), M(39, 0x3006), M(40, 5), M(4, 12), M(61, 7), K(-1, 0, 0, 2, 0, 4)]),
    5: (4, [M(38, 2), M(39, 0x3006), M(61, 7), K(-1, 0, 0, 2, 0, 4)]),
    6: (1, [TITLE(1), T(112), V(4), T(113), V(5), K(4098, 0, 1, 4099, 0, 4)]),
    7: (1, [TITLE(3), T(31, 4), L(2, 5), L(5, 5), L(3, 5), L(4, 5), L(6, 6), L(7, 3), L(8, 2), L(23, 8), L(1, 9)]),
    8: (1, [TITLE(14), T(32)]),
    9: (3, [T(33), M(34, 22), M(35, 4101), BACK]),
    10: (3, [T(36), M(34, 21), M(35, 4101), BACK]),
    15: (1, [TITLE(2), M(37, 0x500A)]),
    17: (4, [T(63), M(28, 19), M(61, 6)]),
    18: (4, [T(64), M(65, 14), BACK]),
    19: (4, [T(66), M(67, 13), M(4, 12)]),
    20: (4, [T(66), M(4, 12), M(61, 6)]),
    21: (4, [T(68), M(67, 13), M(4, 12)]),
    22: (4, [T(68), M(4, 12), M(61, 6)]),
    25: (3, [T(69), M(34, 11), M(35, 4), K(-1, 0, 0, 4, 0, 4)]),
    26: (3, [T(70), M(34, 0x3005), M(35, 4), K(-1, 0, 0, 4, 0, 4)]),
    27: (1, [TITLE(16), T(71), K(0x6000, 0, 1, -1, 0, 0)]),
    28: (1, [TITLE(72), T(73), BACK]),
}

def menu_table():
    out = bytearray([max(MENUS) + 1])
    for menu in range(max(MENUS) + 1):
        flags, items = MENUS.get(menu, (1, []))
        out += bytes([flags, len(items)])
        for kind, ints in items:
            out += bytes([len(ints) + 3, kind]) + b"".join(struct.pack(">i", v) for v in ints)
    return bytes(out)

# Sounds: id: (flags, format 6 = wav, priority, group, following, data, volume option, secondary).
# Sound 1 is the music (flag 0x10, looped with 8); 11 plays 10 in its place; 8 is empty.
SOUNDS = {0: (0, 6, 5, -1, -1, 0, 5, -1), 1: (0x18, 6, 1, 1, -1, 0, 4, -1),
          2: (0, 6, 3, -1, -1, 0, 5, -1), 3: (0, 6, 3, -1, -1, 0, 5, -1), 4: (0, 6, 3, -1, -1, 0, 5, -1),
          5: (0, 6, 3, -1, -1, 0, 5, -1), 6: (0, 6, 6, -1, -1, 0, 5, -1), 7: (0, 6, 5, -1, -1, 0, 5, -1),
          9: (0, 6, 2, -1, -1, 0, 5, -1), 10: (0, 6, 2, -1, -1, 0, 5, -1), 11: (0, 6, 2, -1, -1, 0, 5, 10),
          12: (0, 6, 4, -1, -1, 0, 5, -1), 13: (0, 6, 2, -1, -1, 0, 5, -1)}

def sound_table():
    out = bytearray(struct.pack(">h", max(SOUNDS) + 1))
    for sound in range(max(SOUNDS) + 1):
        if sound not in SOUNDS:
            out += struct.pack(">b", -1)
            continue
        f, fmt, pri, grp, nxt, data, vol, sec = SOUNDS[sound]
        out += struct.pack(">bbbbbibb", f, fmt, pri, grp, nxt, data, vol, sec)
    return bytes(out)

def silent_wav(samples=1600):
    return (b"RIFF" + struct.pack("<I", 36 + samples) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
            + b"data" + struct.pack("<I", samples) + bytes([128]) * samples)

def png(w, h, rgba):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    rows = b"".join(b"\0" + bytes(rgba) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))

def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)

write("mt", menu_table())
write("st", sound_table())
for sound, entry in SOUNDS.items():
    if entry[7] == -1:
        write("%02d.wav" % sound, silent_wav())
write("s0.png", png(120, 60, (40, 90, 160, 255)))
# Sprite 29 is drawn over the level panels, so its placeholder lets them show through.
SEE_THROUGH = {29: 64}
for line in open(os.path.join(OUT, "gt")):
    w, h, cols, rows, anchor, image = map(int, line.split())
    if image != -1:
        write("i%d.png" % image, png(w * cols, h * rows, ((image * 97) % 200 + 40, (image * 57) % 200 + 40, (image * 31) % 200 + 40, SEE_THROUGH.get(image, 255))))
