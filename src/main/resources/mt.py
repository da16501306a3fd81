# Writes /mt from mt.txt: byte screen count; per screen byte layout, byte item count; per item
# byte length, byte type, then an int for each slot from 3 on.
import struct

screens = {}
current = None
for line in open("mt.txt"):
    words = line.split("#")[0].split()
    if not words:
        continue
    if words[0] == "screen":
        current = screens.setdefault(int(words[1]), [int(words[2]), []])
    else:
        current[1].append([int(word, 0) for word in words])

out = bytearray([max(screens) + 1])
for n in range(max(screens) + 1):
    layout, items = screens.get(n, [1, []])
    out += bytes([layout, len(items)])
    for item in items:
        out += bytes([len(item) + 2, item[0]])
        for slot in item[1:]:
            out += struct.pack(">i", slot)
open("mt", "wb").write(out)
