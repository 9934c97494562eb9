#!/usr/bin/env python3
"""Stand-in for NearShare's licence and account server (https://license.example), for runs and
tries on this machine. It answers every /api/v2/... endpoint the app's licence client calls, in the
reply format that client parses ({"code": ..., "msg": ...}), and ALWAYS refuses: no sign-in,
registration, trial, activation, device list or paid tier is ever granted.

Start: python3 stubs/licence-server/server.py [port]   (listens on 127.0.0.1, default port 8790)
Point the app at it with the system property nearshare.license.url=http://127.0.0.1:8790
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

# path -> (HTTP status, business code, message)
REFUSALS = {
    "/api/v2/account/login": (403, "login_refused", "登录服务不可用（本地替身服务器）"),
    "/api/v2/account/register": (403, "register_refused", "注册服务不可用（本地替身服务器）"),
    "/api/v2/account/delete": (401, "session_invalid", "会话无效"),
    "/api/v2/check": (401, "session_invalid", "会话无效"),
    "/api/v2/trial/start": (403, "trial_refused", "试用不可用（本地替身服务器）"),
    "/api/v2/activate": (403, "invalid_serial", "卡密无效（本地替身服务器）"),
    "/api/v2/devices": (401, "session_invalid", "会话无效"),
    "/api/v2/devices/remove": (401, "session_invalid", "会话无效"),
    "/api/v2/market/products": (503, "unavailable", "商品列表不可用（本地替身服务器）"),
}


class Handler(BaseHTTPRequestHandler):
    def refuse(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        path = self.path.split("?", 1)[0]
        status, code, msg = REFUSALS.get(path, (404, "not_found", "unknown endpoint"))
        body = json.dumps({"code": code, "msg": msg}, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = refuse
    do_POST = refuse


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8790
    print("licence stand-in (always refuses) on http://127.0.0.1:%d" % port, flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
