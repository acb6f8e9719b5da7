#!/usr/bin/env python3
# A plain stand-in for the OpenAI completions API, a Vicuna (OpenAI-style) chat completions
# server and the Turing robot API, which cannot be had here. Each reply is computed from the
# request (its text given back); an empty prompt / no messages / empty text gets the error answer.
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus

V2 = "/openapi/api/v2"


def completions(body):
    prompt = body.get("prompt") or ""
    return {"choices": [{"text": prompt}] if prompt else []}


def chat(body):
    messages = body.get("messages") or []
    if not messages:
        return {"choices": []}
    reply = {"role": "assistant", "content": messages[-1].get("content")}
    return {"choices": [{"index": 0, "message": reply}]}


def turing(body):
    text = ((body.get("perception") or {}).get("inputText") or {}).get("text") or ""
    if not text:
        return {"intent": {"code": 4000}, "results": []}
    return {"intent": {"code": 0}, "results": [{"resultType": "text", "values": {"text": text}}]}


class Handler(BaseHTTPRequestHandler):
    def reply(self, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8") if obj is not None else b""
        self.send_response(200 if obj is not None else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        routes = {"/v1/completions": completions, "/v1/chat/completions": chat, V2: turing}
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        handler = routes.get(self.path)
        self.reply(handler(body) if handler else None)

    def do_GET(self):
        # the deprecated v1 form: the v2 URL with "&info=<urlencoded>" appended
        if self.path.startswith(V2 + "&info="):
            info = unquote_plus(self.path[len(V2 + "&info="):])
            self.reply({"code": 100000, "text": info})
        else:
            self.reply(None)


if __name__ == "__main__":
    port = int(os.environ.get("CHAT_STUB_PORT", "8089"))
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
