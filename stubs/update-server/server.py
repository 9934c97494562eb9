#!/usr/bin/env python3
"""Stand-in update server for NearShare, for local tries: on 127.0.0.1 it serves the UpdateInfo JSON
file it is given at "/" and the package file it is given at the path of that JSON's apkUrl; any other
path gets 404. Both files are read again at each request, so editing them shows each branch of the
app: a newer or the same versionCode, bad JSON, a wrong sizeBytes or sha256.
Usage: python3 stubs/update-server/server.py PORT INFO.json FILE.apk
"""
import json
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

port, info_path, apk_path = int(sys.argv[1]), sys.argv[2], sys.argv[3]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(info_path, 'rb') as f:
            info = f.read()
        try:
            apk = urllib.parse.urlparse(json.loads(info).get('apkUrl') or '').path or None
        except (ValueError, AttributeError):
            apk = None
        if self.path == '/':
            body = info
        elif self.path == apk:
            with open(apk_path, 'rb') as f:
                body = f.read()
        else:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
