#!/usr/bin/env python3
"""Stand-in for the app's update server: a small working replacement, Python 3 standard library only.

python3 stubs/update_server.py --apk FILE --version V [--port 8080]

It answers the app's form POST (platform, version) with JSON {"success", "update", "url"}: success
is false when platform or version is missing, update is true when the posted version is lower than V
(dotted numbers compared as numbers), and url is where it serves FILE.
"""
import argparse
import json
import os
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def numbers(version, length):
    parts = [int(p) for p in version.split('.')]
    return parts + [0] * (length - len(parts))


def is_older(posted, offered):
    length = max(len(posted.split('.')), len(offered.split('.')))
    return numbers(posted, length) < numbers(offered, length)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())
        platform, version = form.get('platform', [''])[0], form.get('version', [''])[0]
        posted = bool(platform and version)
        try:
            answer = {'success': posted, 'update': posted and is_older(version, args.version)}
        except ValueError:
            answer = {'success': False, 'update': False}
        answer['url'] = 'http://%s/apk' % self.headers.get('Host', 'localhost:%d' % args.port)
        self.send(json.dumps(answer).encode(), 'application/json; charset=utf-8')

    def do_GET(self):
        if self.path != '/apk':
            self.send_error(404)
            return
        with open(args.apk, 'rb') as f:
            self.send(f.read(), 'application/vnd.android.package-archive')

    def send(self, body, content_type):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description='Stand-in update server for the app.')
    parser.add_argument('--apk', required=True)
    parser.add_argument('--version', required=True)
    parser.add_argument('--port', type=int, default=8080)
    args = parser.parse_args()
    if not os.path.isfile(args.apk):
        parser.error('no such file: ' + args.apk)
    print('update server on port %d offering version %s' % (args.port, args.version), flush=True)
    ThreadingHTTPServer(('localhost', args.port), Handler).serve_forever()
