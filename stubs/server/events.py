"""Part of the stand-in server (standin.py): stands in for the library's events web service
(events/search), from data/events.json."""
import json
import os

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data", "events.json")) as f:
    EVENTS = json.load(f)


def handle(op, body):
    if op != "search":
        return 404, {"message": "Unknown events operation " + op}
    words = str(body.get("query") or "").lower().split()
    library = str(body.get("library") or "")
    found = [dict(e) for e in EVENTS
             if all(w in (e["title"] + "\n" + e["summary"]).lower() for w in words)
             and (not library or e["library"] == library)]
    return 200, {"events": found}
