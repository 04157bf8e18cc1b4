#!/usr/bin/env python3
"""Stand-in for the app's backend (not the real service). Python 3 stdlib only.

python3 stubs/backend/server.py [--port 18080]
Serves the app's api (POST JSON, envelope {code, message, data}) from data/, and placeholder PNGs.
Tokens, ad records and behaviour reports live in memory; GET /stats shows the counts.
"""
import argparse, json, os, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.Lock()
TOKENS = {}  # token -> box id
BOX_TOKEN = {}  # box id -> token
AD_RECORDS, BEHAVIORS = [], []
COUNTS = {"logins": 0, "openApp": 0}
LAST = {}  # the last request but stats: path, headers, body
DATA = {}


def png(w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def game_view(g, base):
    cat = g.get("cat")
    script = DATA["scripts"].get(cat)
    return {"id": g["id"], "name": g["name"],
            "iconUrl": g.get("iconUrl") or f"{base}icons/{g['id']}.png",
            "url": g.get("url") or f"{base}play/{g['id']}",
            "script": json.dumps(script, ensure_ascii=False) if script else None}


def page_of(items, req):
    num = max(int(req.get("pageNum") or 1), 1)
    size = max(int(req.get("pageSize") or 20), 1)
    return items[(num - 1) * size:num * size], len(items), num


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *a):
        pass

    def send(self, status, body, ctype="application/json;charset=UTF-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def ok(self, data=None, code=200, message="ok"):
        self.send(200, {"code": code, "message": message, "data": data})

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n) if n else b""
        heads = "; ".join(f"{k}: {v}" for k, v in self.headers.items())
        print(f"{self.command} {self.path} | {heads} | body={raw[:300].decode('utf-8', 'replace')}", flush=True)
        req = json.loads(raw) if raw.strip() else {}
        path = self.path.split("?")[0].strip("/")
        base = f"http://{self.headers.get('Host') or '127.0.0.1'}/"
        box = TOKENS.get(self.headers.get("satoken") or "")
        with LOCK:
            if path != "stats":
                LAST.update(path=path, headers=dict(self.headers.items()), body=req)
            self.route(path, req, base, box)

    def route(self, path, req, base, box):
        if path.endswith(".png"):
            h = zlib.crc32(path.encode())
            big = path.startswith("img/")
            return self.send(200, png(270 if big else 96, 480 if big else 96,
                                      (h & 255, h >> 8 & 255, h >> 16 & 255)), "image/png")
        if path == "stats":
            return self.send(200, {"adRecords": len(AD_RECORDS), "behaviors": len(BEHAVIORS),
                                   **COUNTS,
                                   "lastAdRecord": AD_RECORDS[-1] if AD_RECORDS else None,
                                   "lastBehavior": BEHAVIORS[-1] if BEHAVIORS else None,
                                   "lastRequest": LAST})
        games = [game_view(g, base) for g in DATA["games"]]
        if path == "system/getAllConfiguration":
            return self.ok(json.loads(json.dumps(DATA["config"]).replace("{base}", base)))
        if path == "system/openApp":
            COUNTS["openApp"] += 1
            return self.ok("welcome")
        if path == "login/new/login":
            b = str(req.get("boxId") or "")
            if not b:
                return self.ok(None, 400, "boxId required")
            token = BOX_TOKEN.get(b) or uuid.uuid4().hex
            BOX_TOKEN[b], TOKENS[token] = token, b
            COUNTS["logins"] += 1
            return self.ok({"token": token, "riskId": "risk-" + b[:8], "riskStatus": "0",
                            "channelId": DATA["config"].get("channelId", ""),
                            "subChannelId": DATA["config"].get("subChannelId", ""), "umInit": True})
        if path == "user/loginValidAndUmid":
            return self.ok({"valid": box is not None})
        if path.startswith("user/"):
            if box is None:
                return self.ok(None, 401, "token invalid")
            if path == "user/findUserInfo":
                uid = str(10000 + list(BOX_TOKEN).index(box))
                return self.ok({"id": uid, "nickname": "Player" + uid, "avatarUrl": f"{base}icons/0.png",
                                "riskStatus": "0", "showUserId": uid, "deviceVal": box[:8]})
            if path == "user/balance":
                return self.ok({"data": {"memberStatus": 0}})
        if path == "AD/syncAdRecord":
            good = (isinstance(req.get("adUniqueId"), str) and isinstance(req.get("adBehavior"), int)
                    and isinstance(req.get("adType"), int) and isinstance(req.get("isPreAd"), bool))
            if not good:
                return self.ok(False, 400, "malformed ad record")
            AD_RECORDS.append(req)
            return self.ok(True)
        if path == "behavior/add":
            BEHAVIORS.append(req)
            return self.ok(True)
        if path in ("home/index", "game/listByCategory"):
            items, total, num = page_of(games, req)
            ad = {"adInfo": DATA["config"]["homeAdInfo"]} if path == "home/index" else {}
            return self.ok({"records": items, "total": total, "pageNum": num, **ad})
        if path == "tool/game/page":
            items, total, num = page_of(games, req)
            return self.ok({"records": [{"id": g["id"], "gameName": g["name"], "gameIcon": g["iconUrl"],
                                         "gameUrl": g["url"]} for g in items], "total": total})
        self.send(404, {"code": 404, "message": "no such endpoint: " + path, "data": None})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=18080)
    a = ap.parse_args()
    for name in ("config", "games"):
        with open(os.path.join(here, "data", name + ".json"), encoding="utf-8") as f:
            DATA.update({name: json.load(f)} if name == "config" else json.load(f))
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print(f"stand-in backend on http://127.0.0.1:{a.port}/ ({len(DATA['games'])} games)", flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
