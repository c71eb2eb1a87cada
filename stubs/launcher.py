#!/usr/bin/env python3
"""Stand-in for the VainBot launcher server: the subscription check and the update files.

The real subscription server cannot be had, so every login is refused.
Usage: python3 stubs/launcher.py PORT UPDATES_DIR
UPDATES_DIR holds vainbot.jar, the latest build; its manifest's Implementation-Version is the
latest version.
"""
import sys
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs

updates = Path(sys.argv[2])


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind="text/plain; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path != "/login":
            return self.reply(404, b"Not found.")
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        name = form.get("username", [""])[0].strip() or "this account"
        self.reply(403, f"No active subscription for {name}.".encode())

    def do_GET(self):
        jar = updates / "vainbot.jar"
        if not jar.is_file() or self.path not in ("/version", "/download"):
            return self.reply(404, b"Not found.")
        if self.path == "/download":
            return self.reply(200, jar.read_bytes(), "application/java-archive")
        with zipfile.ZipFile(jar) as archive:
            manifest = archive.read("META-INF/MANIFEST.MF").decode()
        version = next((line.split(":", 1)[1].strip() for line in manifest.splitlines()
                        if line.startswith("Implementation-Version:")), "")
        self.reply(200, version.encode())


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
