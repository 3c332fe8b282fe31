#!/usr/bin/env python3
# Stand-in for the app's own server: the Retrofit API (api/SJService.java), the okhttputils lists
# /Api/Contact and /Api/Poorman (ContactsActivity) and the web pages under /app/partybuild/Public/V2/.
# Python 3 standard library only, loopback only:
#     python3 stubs/backend/server.py [--port 8765] [--data DIR] [--reset]
# Fixed data (areas, consult phones, life services, people to contact, notices, version, first users)
# comes from seed.json; users, tokens, SMS codes, submissions, devices, posts and read marks live in
# memory and in DIR/state.json (default stubs/backend/data/). SMS delivery is a device: each code is
# printed ("SMS <type> to <phone>: <code>") and can be read back with GET /admin/sms?phone=&type=.
# Errors answer non-2xx with the message URL-encoded (UTF-8) in the "info" header.
import argparse, copy, hashlib, html, json, os, re, secrets, struct, threading, time, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PHONE = re.compile(r"1\d{10}$")
IDNUMBER = re.compile(r"\d{17}[\dXx]$")
CODE_TTL = 600  # seconds an SMS code stays valid


def solid_png(name):
    """A 1x1 PNG whose colour comes from the file name, kept darker than white so that it shows."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    pixel = b"\x00" + bytes(b * 3 // 4 for b in hashlib.md5(name.encode()).digest()[:3])
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 1, 1, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(pixel)) + chunk(b"IEND", b""))


class Fail(Exception):
    def __init__(self, code, info):
        super().__init__(info)
        self.code, self.info = code, info


class Req:
    def __init__(self, method, path, query, form, headers):
        self.method, self.path, self.query, self.form, self.headers = method, path, query, form, headers

    def f(self, name):
        return (self.form.get(name) or "").strip()

    def q(self, name):
        return (self.query.get(name) or "").strip()

    def abs(self, url):
        # Seed URLs starting with "/" point at this server, as the client reached it.
        return "http://" + (self.headers.get("Host") or "127.0.0.1") + url if url.startswith("/") else url


class Backend:
    def __init__(self, data_dir, reset):
        with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
            self.seed = json.load(f)
        self.path = os.path.join(data_dir, "state.json")
        self.lock = threading.RLock()
        if not reset and os.path.exists(self.path):
            with open(self.path, encoding="utf-8") as f:
                self.s = json.load(f)
        else:
            self.admin_reset(None)
        self.routes = [
            ("POST", r"/Api/Sms", self.sms), ("POST", r"/Api/Member", self.member), ("POST", r"/Api/Login", self.login),
            ("GET", r"/Api/Token", self.token), ("POST", r"/Api/MemberBind", self.member_bind),
            ("GET", r"/Api/Contact", self.contacts), ("GET", r"/Api/Poorman", self.poormen),
            ("GET", r"/Api/Area", lambda r: (200, self.seed["areas"])), ("GET", r"/Api/HelpPhone", self.help_phone),
            ("GET", r"/Api/LifeServices", self.life), ("POST", r"/Api/Addendum/check", self.addendum_check),
            ("POST", r"/Api/Addendum", self.addendum_push), ("GET", r"/Api/Addendum/(\w+)", self.addendum_get),
            ("DELETE", r"/Api/Addendum/(\w+)", self.addendum_cancel), ("POST", r"/Api/Experience", self.experience),
            ("POST", r"/Api/Voice", self.voice), ("GET", r"/Api/Notification", self.notification),
            ("POST", r"/Api/PushPhone", self.push_phone), ("POST", r"/Api/Phone/next", self.phone_next),
            ("POST", r"/Api/Phone/confirm", self.phone_confirm), ("GET", r"/Api/Version", self.version),
            ("GET", r"/app/partybuild/Public/V2/(.+)", self.web_page), ("GET", r"/static/([\w.-]+)", self.static),
            ("GET", r"/admin/sms", self.admin_sms), ("GET", r"/admin/addendum", self.admin_addenda),
            ("POST", r"/admin/addendum/(\w+)", self.admin_addendum_set), ("POST", r"/admin/reset", self.admin_reset),
        ]

    def save(self):
        os.makedirs(os.path.dirname(self.path), exist_ok=True)
        with open(self.path + ".tmp", "w", encoding="utf-8") as f:
            json.dump(self.s, f, ensure_ascii=False, indent=1)
        os.replace(self.path + ".tmp", self.path)

    def dispatch(self, req):
        for method, pattern, fn in self.routes:
            m = re.fullmatch(pattern, req.path)
            if m and method == req.method:
                return fn(req, *m.groups())
        raise Fail(404, "接口不存在")

    # ---- helpers -------------------------------------------------------------------------------

    def next_id(self):
        self.s["last_id"] += 1
        return str(self.s["last_id"])

    def user_by(self, key, value):
        return next((u for u in self.s["users"] if value and u.get(key) == value), None)

    def auth(self, req, token=None):
        u = self.user_by("token", token or req.headers.get("token") or "")
        if not u:
            raise Fail(401, "登录已失效，请重新登录")
        return u

    def need_right(self, u, right):
        if right not in u["action_list"]:
            raise Fail(403, "没有权限")

    def area(self, key, level=None):
        a = next((a for a in self.seed["areas"] if key and key in (a["id"], a["area_code"])), None)
        return a if a and (level is None or a["level"] == level) else None

    def check_phone(self, phone):
        if not PHONE.match(phone):
            raise Fail(400, "手机号码格式错误")

    def take_code(self, phone, types, code):
        """True when code is a live code sent to phone with one of types; the code is then used up."""
        for t in types:
            rec = self.s["sms"].get(t + ":" + phone)
            if code and rec and rec["code"] == code and time.time() - rec["time"] < CODE_TTL:
                del self.s["sms"][t + ":" + phone]
                return True
        return False

    def new_user(self, phone):
        u = {"id": str(max(int(x["id"]) for x in self.s["users"]) + 1), "phone": phone, "name": "", "idnumber": "",
             "area_id": "", "picture": "", "id_auth": "0", "action_list": list(self.seed["rights"]["0"]), "token": ""}
        self.s["users"].append(u)
        return u

    def grant(self, u, id_auth):
        u["id_auth"] = id_auth
        u["action_list"] += [r for r in self.seed["rights"][id_auth] if r not in u["action_list"]]

    def user_json(self, req, u):
        a = self.area(u["area_id"]) or {}
        filled = [u["name"], u["idnumber"], u["area_id"], u["picture"]]
        return {"id": u["id"], "name": u["name"], "phone": u["phone"], "mobile": u["phone"], "idnumber": u["idnumber"],
                "area_id": u["area_id"], "area_code": a.get("area_code", ""), "branch_name": a.get("area_name", ""),
                "picture": req.abs(u["picture"]), "id_auth": u["id_auth"],
                "data_integrity": "%d%%" % (100 * sum(1 for x in filled if x) // len(filled)),
                "action_list": u["action_list"], "token": u["token"]}

    def page(self, req, rows):
        """Rows of one page (p, listRows), or all rows whose name contains the "name" query."""
        if req.q("name"):
            return [r for r in rows if req.q("name") in r["name"]]
        try:
            p, n = int(req.q("p") or 1), int(req.q("listRows") or 15)
        except ValueError:
            raise Fail(400, "分页参数错误")
        return rows[max(p - 1, 0) * n:max(p, 0) * n]

    # ---- login and profile ---------------------------------------------------------------------

    def sms(self, req):
        phone, kind = req.f("phone"), req.f("type")
        self.check_phone(phone)
        if kind not in ("1", "2", "3", "4"):
            raise Fail(400, "验证码类型错误")
        code = "%06d" % secrets.randbelow(1000000)
        self.s["sms"][kind + ":" + phone] = {"code": code, "time": time.time()}
        print("SMS %s to %s: %s" % (kind, phone, code), flush=True)
        return 200, {"phone": phone, "type": kind, "expires_in": CODE_TTL}, "验证码已发送"

    def member(self, req):
        phone = req.f("phone")
        self.check_phone(phone)
        if not self.take_code(phone, ("1",), req.f("vercode")):
            raise Fail(400, "验证码错误或已过期")
        u = self.user_by("phone", phone) or self.new_user(phone)
        u["token"] = secrets.token_hex(16)
        return 200, self.user_json(req, u)

    def login(self, req):
        u, idnumber = self.user_by("phone", req.f("phone")), req.f("idnumber").upper()
        if u and idnumber and u["idnumber"] and u["idnumber"].upper() != idnumber:
            raise Fail(400, "身份证号码与手机号码不匹配")
        return self.member(req)

    def token(self, req):
        return 200, self.user_json(req, self.auth(req, req.q("token")))

    def member_bind(self, req):
        u = self.auth(req, req.headers.get("token") or req.f("token"))
        name, idnumber, kind = req.f("name"), req.f("idnumber").upper(), req.f("is_register")
        if kind not in ("0", "1"):
            raise Fail(400, "参数错误")
        if not IDNUMBER.match(idnumber):
            raise Fail(400, "身份证号码格式错误")
        if not name:
            raise Fail(400, "姓名不能为空")
        area = self.area(req.f("area_code"), "5")
        if (kind == "1" or req.f("area_code")) and not area:
            raise Fail(400, "请选择区域")
        if any(o is not u and o["idnumber"].upper() == idnumber for o in self.s["users"]):
            raise Fail(409, "该身份证号码已被绑定")
        u.update(name=name, idnumber=idnumber, area_id=area["id"] if area else u["area_id"])
        self.grant(u, "1" if kind == "0" else "2")
        return 200, self.user_json(req, u), "认证成功" if kind == "0" else "登记成功"

    def phone_next(self, req):
        u = self.auth(req)
        if req.f("phone") != u["phone"]:
            raise Fail(400, "请输入当前绑定的手机号码")
        if not self.take_code(u["phone"], ("2",), req.f("vercode")):
            raise Fail(400, "验证码错误或已过期")
        self.s["rebind"] = [x for x in self.s["rebind"] if x != u["id"]] + [u["id"]]
        return 200, {"phone": u["phone"]}, "验证成功，请输入新的手机号码"

    def phone_confirm(self, req):
        u, phone = self.auth(req), req.f("phone")
        if u["id"] not in self.s["rebind"]:
            raise Fail(400, "请先验证原手机号码")
        self.check_phone(phone)
        if self.user_by("phone", phone):
            raise Fail(409, "该号码已被绑定")
        if not self.take_code(phone, ("3",), req.f("vercode")):
            raise Fail(400, "验证码错误或已过期")
        self.s["rebind"].remove(u["id"])
        u["phone"] = phone
        return 200, self.user_json(req, u), "换绑成功"

    # ---- lists -----------------------------------------------------------------------------------

    def contacts(self, req):
        self.need_right(self.auth(req), "usercenter_contact")
        rows = [self.user_json(req, u) for u in self.s["users"] if u["id_auth"] != "0"]
        keep = ("id", "name", "phone", "mobile", "branch_name", "picture")
        return 200, [{k: r[k] for k in keep} for r in self.page(req, rows)]

    def poormen(self, req):
        self.need_right(self.auth(req), "usercenter_poorman")
        return 200, self.page(req, self.seed["poormen"])

    def help_phone(self, req):
        kind, area = req.q("type"), req.q("area_id")
        return 200, [h for h in self.seed["help_phones"] if h["type"] == kind and (not area or h["area_id"] in ("", area))]

    def life(self, req):
        return 200, [dict(l, icon=req.abs(l["icon"]), link=req.abs(l["link"])) for l in self.seed["life_services"]]

    def version(self, req):
        v = self.seed["version"]
        return 200, dict(v, url=req.abs(v["url"]))

    # ---- supplementary registration ---------------------------------------------------------------

    def addendum_json(self, a):
        area = self.area(a["area_id"]) or {}
        return {"id": a["id"], "token": a["token"], "status": a["status"], "name": a["name"], "mobile": a["phone"],
                "phone": a["phone"], "idnumber": a["idnumber"], "area_id": a["area_id"],
                "area_name": area.get("area_name", ""), "reason": a["reason"]}

    def addendum(self, req, sid, check_token=True):
        a = next((a for a in self.s["addenda"] if a["id"] == sid), None)
        if not a:
            raise Fail(404, "报备不存在")
        if check_token and req.headers.get("token") != a["token"]:
            raise Fail(403, "无权查看该报备")
        return a

    def addendum_check(self, req):
        phone = req.f("phone")
        self.check_phone(phone)
        ok = self.take_code(phone, ("4", "1"), req.f("vercode"))
        if ok and phone not in self.s["verified"]:
            self.s["verified"].append(phone)
        return 200, {"vercode": ok}

    def addendum_push(self, req):
        # Refusals answer 500 with "info": the screen shows that case as a dialog.
        phone, name, idnumber = req.f("phone"), req.f("name"), req.f("idnumber").upper()
        if phone not in self.s["verified"]:
            raise Fail(500, "请先验证手机号码")
        if not name or not IDNUMBER.match(idnumber):
            raise Fail(500, "姓名或身份证号码有误")
        area = self.area(req.f("branch"), "5")
        if not area:
            raise Fail(500, "请选择所属支部")
        if any(a["phone"] == phone and a["status"] == "2" for a in self.s["addenda"]):
            raise Fail(500, "该号码已有报备正在审核中")
        a = {"id": self.next_id(), "token": secrets.token_hex(16), "phone": phone, "name": name, "idnumber": idnumber,
             "area_id": area["id"], "status": "2", "reason": "", "time": time.time()}
        self.s["addenda"].append(a)
        return 201, self.addendum_json(a), "提交成功，请等待审核"

    def addendum_get(self, req, sid):
        a = self.addendum(req, sid)
        return 200, self.addendum_json(a), ("报备未通过：" + a["reason"]) if a["status"] == "0" and a["reason"] else None

    def addendum_cancel(self, req, sid):
        a = self.addendum(req, sid)
        if a["status"] == "1":
            raise Fail(400, "报备已通过，无法取消")
        self.s["addenda"].remove(a)
        return 200, {"id": sid}, "已取消报备"

    # ---- posts, counts, devices -------------------------------------------------------------------

    def post(self, req, kind):
        u = self.auth(req)
        if kind == "voice":
            self.need_right(u, "usercenter_voice")
        if not req.f("content"):
            raise Fail(400, "内容不能为空")
        p = {"id": self.next_id(), "kind": kind, "user_id": u["id"], "content": req.f("content"),
             "news_id": req.f("news_id"), "time": time.time()}
        self.s["posts"].append(p)
        return 201, {"id": p["id"]}

    def experience(self, req):
        return self.post(req, "experience")

    def voice(self, req):
        return self.post(req, "voice")

    def notification(self, req):
        read = self.s["read"].get(self.auth(req)["id"], {})
        n = sum(1 for x in self.seed["notices"] if x["id"] not in read.get("notice", []))
        o = sum(1 for x in self.seed["opinions"] if x["id"] not in read.get("opinion", []))
        return 200, {"opinion_count": o, "notice_count": n, "total": o + n}

    def push_phone(self, req):
        if not req.f("device_id"):
            raise Fail(400, "缺少设备编号")
        known = req.f("device_id") in self.s["devices"]
        self.s["devices"][req.f("device_id")] = dict(req.form, time=time.time())
        return 200 if known else 201, {"device_id": req.f("device_id")}

    # ---- web pages, files, administration ----------------------------------------------------------

    def web_page(self, req, sub):
        # Opening the notice or opinion page with a valid "token" header marks its items as read.
        items, u = [], self.user_by("token", req.headers.get("token") or "")
        kind = {"mypart/importantNotice": "notice", "mypart/opinionCollect": "opinion"}.get(sub)
        if kind:
            items = self.seed[kind + "s"]
            if u:
                self.s["read"].setdefault(u["id"], {})[kind] = [x["id"] for x in items]
                self.save()
        path = html.escape("/app/partybuild/Public/V2/" + sub)
        body = "".join("<li>%s</li>" % html.escape(x["title"]) for x in items)
        return 200, ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
                     '<body><h1>%s</h1><ul>%s</ul></body></html>' % (path, path, body))

    def static(self, req, name):
        return 200, solid_png(name) if name.endswith(".png") else ("stand-in file " + name).encode()

    def admin_reset(self, req):
        # Back to seed.json, as after --reset.
        self.s = {"users": copy.deepcopy(self.seed["users"]), "sms": {}, "verified": [], "addenda": [],
                  "devices": {}, "posts": [], "read": {}, "rebind": [], "last_id": 0}
        self.save()
        return 200, {"users": len(self.s["users"])}

    def admin_sms(self, req):
        rec = self.s["sms"].get(req.q("type") + ":" + req.q("phone"))
        if not rec:
            raise Fail(404, "没有验证码")
        return 200, {"phone": req.q("phone"), "type": req.q("type"), "code": rec["code"], "age": int(time.time() - rec["time"])}

    def admin_addenda(self, req):
        return 200, [self.addendum_json(a) for a in self.s["addenda"]]

    def admin_addendum_set(self, req, sid):
        a, status = self.addendum(req, sid, False), req.q("status") or req.f("status")
        if status not in ("0", "1", "2", "4"):
            raise Fail(400, "status 只能是 0、1、2、4")
        a["status"], a["reason"] = status, req.q("reason") or req.f("reason")
        if status == "1":
            # Approved: the person becomes a registered user whose token is the submission's token.
            u = self.user_by("phone", a["phone"]) or self.new_user(a["phone"])
            u.update(name=a["name"], idnumber=a["idnumber"], area_id=a["area_id"], token=a["token"])
            self.grant(u, "2")
        return 200, self.addendum_json(a)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def do_DELETE(self):
        self.serve("DELETE")

    def do_PUT(self):
        self.serve("PUT")

    def serve(self, method):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        first = lambda s: {k: v[0] for k, v in parse_qs(s, keep_blank_values=True).items()}
        req = Req(method, url.path, first(url.query), first(raw), self.headers)
        info = None
        try:
            with BACKEND.lock:
                out = BACKEND.dispatch(req)
                if method != "GET":
                    BACKEND.save()
            code, body, info = (out + (None,))[:3]
        except Fail as e:
            code, body, info = e.code, {"info": e.info}, e.info
        except Exception:
            traceback.print_exc()
            code, body, info = 500, {"info": "服务器错误"}, "服务器错误"
        if isinstance(body, bytes):
            data, ctype = body, "image/png" if url.path.endswith(".png") else "application/octet-stream"
        elif isinstance(body, str):
            data, ctype = body.encode("utf-8"), "text/html; charset=utf-8"
        else:
            data, ctype = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        if info:
            self.send_header("info", quote(info))
        self.end_headers()
        self.wfile.write(data)
        print("%s %s -> %d" % (method, url.path, code), flush=True)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Stand-in for the partybuild app's server (loopback only).")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(HERE, "data"), help="folder of state.json")
    ap.add_argument("--reset", action="store_true", help="start from seed.json, dropping the saved state")
    args = ap.parse_args()
    BACKEND = Backend(args.data, args.reset)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("partybuild backend on http://127.0.0.1:%d (state: %s)" % (args.port, BACKEND.path), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
