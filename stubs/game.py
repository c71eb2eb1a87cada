#!/usr/bin/env python3
"""Stand-in for the game server: a fixed world read from a JSON file, whose tick advances every
600 ms. It serves the state and the settings, and keeps the settings it is sent.

Usage: python3 stubs/game.py PORT WORLD_JSON
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

world = json.load(open(sys.argv[2]))
settings = world.pop("settings")
started = time.monotonic()


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, value):
        body = json.dumps(value).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/state":
            tick = int((time.monotonic() - started) / 0.6)
            self.reply(200, dict(world, connected=True, tick=tick))
        elif self.path == "/settings":
            self.reply(200, settings)
        else:
            self.reply(404, {"error": "not found"})

    def do_PUT(self):
        global settings
        if self.path != "/settings":
            return self.reply(404, {"error": "not found"})
        sent = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        settings = {str(key): str(value) for key, value in sent.items()}
        self.reply(200, settings)


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
