"""Part of the stand-in server (standin.py): stands in for the library's catalog web service
(catalog/search, catalog/isbn, catalog/details) and its cover images, from data/catalog.json."""
import html
import json
import os
import re
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data", "catalog.json")) as f:
    RECORDS = json.load(f)
BY_ID = {r["recordId"]: r for r in RECORDS}
COVER_URL = "https://webservices.library-app.example/covers/%s.png"
FIELDS = ("recordId", "title", "author", "publisher", "material", "isDigital", "link")


def result(record):
    answer = {k: record[k] for k in FIELDS}
    answer["coverImage"] = COVER_URL % record["recordId"] if record["hasCover"] else ""
    return answer


def matches(record, words, material):
    text = "\n".join([record["title"], record["author"]] + record["subjects"]).lower()
    if any(w != "*" and w not in text for w in words):
        return False
    if material.lower() == "new":
        return record["new"]
    return not material or record["material"].lower() == material.lower()


def digits(text):
    return re.sub(r"\D", "", str(text or ""))


def details(record):
    rows = [("Author", record["author"]), ("Publisher", record["publisher"]), ("Material", record["material"]),
            ("Subjects", "; ".join(record["subjects"])), ("ISBN", record["isbn"])]
    cells = "".join("<tr><th>%s</th><td>%s</td></tr>" % (name, html.escape(value)) for name, value in rows if value)
    title = html.escape(record["title"])
    return ('<html><head><meta charset="utf-8"><title>%s</title></head>'
            "<body><h1>%s</h1><table>%s</table></body></html>" % (title, title, cells))


def handle(op, body):
    if op == "search":
        words = str(body.get("query") or "").lower().split()
        material = str(body.get("material") or "").strip()
        return 200, {"results": [result(r) for r in RECORDS if matches(r, words, material)]}
    if op == "isbn":
        wanted = digits(body.get("isbn"))
        if not wanted:
            return 200, {"result": None, "message": "No ISBN was entered."}
        for r in RECORDS:
            if digits(r["isbn"]) == wanted:
                return 200, {"result": result(r)}
        return 200, {"result": None, "message": "No item with ISBN %s was found." % body.get("isbn")}
    if op == "details":
        record = BY_ID.get(body.get("recordId"))
        if record is None:
            return 404, {"message": "No item with record id %s was found." % body.get("recordId")}
        return 200, {"html": details(record)}
    return 404, {"message": "Unknown catalog operation " + op}


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def cover(record_id):
    """A 60x90 PNG in one colour taken from the record id; None for unknown ids or no cover."""
    record = BY_ID.get(record_id)
    if record is None or not record["hasCover"]:
        return None
    width, height = 60, 90
    colour = struct.pack(">I", zlib.crc32(record_id.encode()) & 0xFFFFFF)[1:]
    rows = (b"\x00" + colour * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))
