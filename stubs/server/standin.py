#!/usr/bin/env python3
"""Stand-in server for the hosts the app names (run only on this machine, for the app's start and tests).

It answers, over HTTPS on 127.0.0.1:443, for:
  config.example                 - the configuration server: /configurations/app/<file> from data/config/
  webservices.library-app.example - the library web services: patron, catalog and events services
                                    (accounts.py, catalog.py, events.py) and the card-form endpoint
  webservices.vendor.example     - the push vendor's register endpoint
A hosts file maps those names to 127.0.0.1. Card forms and registrations it keeps are appended,
one JSON object a line, to cardforms.jsonl and registrations.jsonl in the state folder.
Usage: standin.py CERT KEY STATE_DIR
"""
import json
import os
import re
import ssl
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import accounts  # noqa: E402
import catalog  # noqa: E402
import events  # noqa: E402

STATE_DIR = "."
SERVICES = {"patron": accounts, "catalog": catalog, "events": events}
API_PATH = re.compile(r"^/(v\d+)/([^/]+)/(patron|catalog|events)/([a-z]+)/?$")


def keep(name, record):
    with open(os.path.join(STATE_DIR, name), "a") as f:
        f.write(json.dumps(record) + "\n")


def card_form(packet):
    form = packet.get("formData") or {}
    if not packet.get("code"):
        return 400, {"message": "The packet has no library code."}
    missing = [k for k in ("Last Name", "First & Middle Name", "Email Address") if not form.get(k)]
    if missing:
        return 400, {"message": "Missing fields: " + ", ".join(missing)}
    keep("cardforms.jsonl", packet)
    return 200, {"success": True}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: " + (fmt % args) + "\n")

    def answer(self, status, payload, content_type="application/json"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def host(self):
        return (self.headers.get("Host") or "").split(":")[0]

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if self.host() == "config.example" and path.startswith("/configurations/app/"):
            name = os.path.basename(path)
            file = os.path.join(HERE, "data", "config", name)
            if name and os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.answer(200, f.read())
        elif self.host() == "webservices.library-app.example" and path.startswith("/covers/"):
            image = catalog.cover(os.path.basename(path)[:-len(".png")])
            if image is not None:
                return self.answer(200, image, "image/png")
        self.answer(404, {"message": "Not found"})

    def do_POST(self):
        path = urllib.parse.urlparse(self.path).path
        raw = self.body()
        host = self.host()
        if host == "webservices.vendor.example" and path.rstrip("/") == "/v1/register":
            form = dict(urllib.parse.parse_qsl(raw.decode(), keep_blank_values=True))
            if not form.get("token") or not form.get("code"):
                return self.answer(400, {"message": "token and code are required"})
            keep("registrations.jsonl", form)
            return self.answer(200, {"success": True})
        if host != "webservices.library-app.example":
            return self.answer(404, {"message": "Not found"})
        try:
            packet = json.loads(raw or b"{}")
        except ValueError:
            packet = None
        if not isinstance(packet, dict):
            return self.answer(400, {"message": "The body must be a JSON object."})
        if path.rstrip("/") == "/v1/cardform":
            return self.answer(*card_form(packet))
        match = API_PATH.match(path)
        if not match:
            return self.answer(404, {"message": "Not found"})
        version, code, service, op = match.groups()
        if version != "v1":
            return self.answer(404, {"message": "Unknown API version " + version})
        self.answer(*SERVICES[service].handle(op, packet))


def main():
    global STATE_DIR
    cert, key, STATE_DIR = sys.argv[1:4]
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("stand-in server listening on 127.0.0.1:443", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
