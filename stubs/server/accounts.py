"""Patron service of the stand-in server (standin.py): stands in for the library's patron web service.

handle(op, body) -> (status, payload) for /v1/<code>/patron/<op>. Patrons come from
data/patrons.json at import; changes (renewals, holds) live in memory until the server stops.
"""
import copy
import datetime
import json
import os
import threading

import catalog

HERE = os.path.dirname(os.path.abspath(__file__))
MAX_HOLDS = 3
RENEWAL_DAYS = 14

with open(os.path.join(HERE, "data", "patrons.json")) as f:
    _DATA = json.load(f)
PICKUP_NAMES = _DATA["pickupLocations"]
PATRONS = {p["barcode"]: copy.deepcopy(p) for p in _DATA["patrons"]}
_lock = threading.Lock()


def _total_fines(patron):
    return float(round(sum(c["fine"] for c in patron["checkouts"]), 2))


def _checkout_row(c):
    status = "Due " + c["dueDate"] + (" (overdue)" if c["isOverdue"] else "")
    return {"recordId": c["recordId"], "title": c["title"], "status": status, "isOverdue": c["isOverdue"]}


def _hold_row(h):
    place = PICKUP_NAMES.get(h["pickupLocation"], h["pickupLocation"])
    if h["isReady"]:
        status = "Ready for pickup at " + place
    elif h["isFrozen"]:
        status = "Suspended (position %d)" % h["position"]
    else:
        status = "Waiting (position %d), pickup at %s" % (h["position"], place)
    return {"recordId": h["recordId"], "title": h["title"], "status": status,
            "isReady": h["isReady"], "isFrozen": h["isFrozen"]}


def _catalog_title(record_id):
    record = catalog.BY_ID.get(record_id)
    return record["title"] if record else "Item " + record_id


def _manage(patron, action, record_ids):
    if not record_ids:
        return 200, {"success": False, "message": "No items were selected."}
    if action == "renew":
        done = []
        for c in patron["checkouts"]:
            if c["recordId"] in record_ids:
                due = datetime.date.fromisoformat(c["dueDate"]) + datetime.timedelta(days=RENEWAL_DAYS)
                c.update(dueDate=due.isoformat(), isOverdue=False, fine=0.0)
                done.append("%s (due %s)" % (c["title"], c["dueDate"]))
        if not done:
            return 200, {"success": False, "message": "None of the selected items are checked out to you."}
        return 200, {"success": True, "message": "Renewed: " + ", ".join(done) + "."}
    if action not in ("cancel", "freeze", "unfreeze"):
        return 400, {"message": "Unknown action " + str(action) + "."}
    chosen = [h for h in patron["holds"] if h["recordId"] in record_ids]
    if not chosen:
        return 200, {"success": False, "message": "None of the selected items are on reserve for you."}
    if action == "cancel":
        patron["holds"] = [h for h in patron["holds"] if h not in chosen]
        verb = "Cancelled"
    else:
        for h in chosen:
            h["isFrozen"] = action == "freeze"
        verb = "Suspended" if action == "freeze" else "Resumed"
    return 200, {"success": True, "message": verb + ": " + ", ".join(h["title"] for h in chosen) + "."}


def _request(patron, record_id, pickup):
    if not record_id:
        return 400, {"message": "No item was named."}
    title = _catalog_title(record_id)
    if any(h["recordId"] == record_id for h in patron["holds"]):
        return 200, {"success": False, "message": "You already have a reserve on " + title + "."}
    if len(patron["holds"]) >= MAX_HOLDS:
        return 200, {"success": False,
                     "message": "You already have %d reserves; the limit is %d." % (MAX_HOLDS, MAX_HOLDS)}
    pickup = pickup or patron["homeLibrary"]
    queue = sum(1 for p in PATRONS.values() for h in p["holds"] if h["recordId"] == record_id)
    patron["holds"].append({"recordId": record_id, "title": title, "pickupLocation": pickup,
                            "position": queue + 1, "isReady": False, "isFrozen": False})
    place = PICKUP_NAMES.get(pickup, pickup)
    return 200, {"success": True, "message": title + " is on reserve for you, for pickup at " + place + "."}


def handle(op, body):
    if op not in ("validate", "checkouts", "holds", "manage", "request"):
        return 404, {"message": "Unknown patron operation " + op + "."}
    with _lock:
        patron = PATRONS.get(body.get("barcode"))
        if patron is None or patron["password"] != body.get("password"):
            if op == "validate":
                return 200, {"valid": False, "reason": "Invalid barcode or password."}
            return 401, {"message": "Invalid barcode or password."}
        if op == "validate":
            return 200, {"valid": True, "patron": {
                "name": patron["name"], "barcode": patron["barcode"], "expirationDate": patron["expirationDate"],
                "homeLibrary": patron["homeLibrary"], "totalFines": _total_fines(patron)}}
        if op == "checkouts":
            return 200, {"items": [_checkout_row(c) for c in patron["checkouts"]], "totalFines": _total_fines(patron)}
        if op == "holds":
            return 200, {"items": [_hold_row(h) for h in patron["holds"]]}
        if op == "manage":
            return _manage(patron, body.get("action"), body.get("recordIds") or [])
        return _request(patron, body.get("recordId"), body.get("pickupLocation"))
