"""Stand-in for the app's web servers (stubs/, not part of the app).

It answers the PHP endpoints under /main/php/ that the app posts to, the audio files under
/main/audio/ and the banner images under /main/images/, on every host name of stubs/hosts:
plain HTTP on 127.0.0.1:80 and HTTPS (register.example, www.app-server.example) on 127.0.0.1:443;
the endpoints that take a password or post for a user answer only over HTTPS. Contents come from
seed.sql, loaded into a new SQLite database at each start; users, messages, feedback and play
counts are stored there as the app posts them. Started by stubs/start.
"""
import hashlib
import json
import os
import random
import re
import sqlite3
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
DB = os.path.join(RUN, 'stand-in.db')
AUDIO = os.path.join(HERE, 'audio')
IMAGES = os.path.join(HERE, 'images')
IMAGE_BASE = 'http://www.app.example/main/images/'
lock = threading.Lock()


def connect():
    con = sqlite3.connect(DB)
    con.row_factory = sqlite3.Row
    return con


def load_seed():
    os.makedirs(RUN, exist_ok=True)
    if os.path.exists(DB):
        os.remove(DB)
    with connect() as con, open(os.path.join(HERE, 'seed.sql'), encoding='utf-8') as f:
        con.executescript(f.read())


def article_rows(rows):
    return [{'id': r['type'], 'title': r['title'], 'url': r['url']} for r in rows]


def audio_files(folder):
    if not os.path.isdir(folder):
        return []
    return sorted(f for f in os.listdir(folder) if f.endswith('.mp3') and os.path.isfile(os.path.join(folder, f)))


def posted_json(form):
    return json.loads(form.get('json', ['{}'])[0])


def readdb_2(q, form):
    with connect() as con:
        if 'cat_id' in q:
            rows = con.execute('SELECT * FROM articles WHERE section_id = ? ORDER BY id', (q['cat_id'][0],))
        else:
            rows = con.execute('SELECT * FROM articles WHERE auto = 1 ORDER BY id')
        return article_rows(rows.fetchall())


def read_banner(q, form):
    with connect() as con:
        rows = con.execute('SELECT * FROM banners ORDER BY id').fetchall()
    return [{'type': r['type'], 'url': IMAGE_BASE + r['image'], 'extra': r['extra']} for r in rows]


def readdb3(q, form):
    with connect() as con:
        rows = con.execute('SELECT * FROM sections ORDER BY section_id').fetchall()
    return [{'title': r['title'], 'section_id': str(r['section_id'])} for r in rows]


def emotion_random(q, form):
    with connect() as con:
        rows = con.execute('SELECT a.* FROM articles a JOIN emotion_articles e ON e.article_id = a.id '
                           'WHERE e.itemid = ?', (q.get('Itemid', [''])[0],)).fetchall()
    rows = random.sample(rows, min(len(rows), 3))
    return article_rows(rows)


def read_audio_name_new(q, form):
    d = q.get('dir', [''])[0]
    folder = os.path.realpath(os.path.join(AUDIO, d))
    if not folder.startswith(os.path.realpath(AUDIO)):
        return []
    out = []
    for f in audio_files(folder):
        name = f[:-len('.mp3')]
        out.append({'name': quote(name), 'path': '/%s/%s' % (d, f), 'dl_sd_path': 'AUDIO/%s.fe' % name,
                    'size': str(os.path.getsize(os.path.join(folder, f)))})
    return out


def read_audio_name(q, form):
    return audio_files(AUDIO)


def submit_mp3_count(q, form):
    filename = q.get('filename', [''])[0]
    if not filename:
        return '1'
    with connect() as con:
        con.execute('INSERT INTO play_counts (filename, path, count) VALUES (?, ?, 1) '
                    'ON CONFLICT(filename) DO UPDATE SET count = count + 1', (filename, q.get('path', [None])[0]))
    return '0'


def sha256(text):
    return hashlib.sha256(text.encode('utf-8')).hexdigest()


def submit_login(q, form):
    j = posted_json(form)
    with connect() as con:
        row = con.execute('SELECT 1 FROM users WHERE phone = ? AND password_sha256 = ?',
                          (j.get('phone', ''), sha256(j.get('password', '')))).fetchone()
    return '0' if row else '2'


def submit_register(q, form):
    j = posted_json(form)
    fields = ('nick_name', 'name', 'mail', 'sex', 'birth', 'address', 'mailNo', 'sina')
    with connect() as con:
        if con.execute('SELECT 1 FROM users WHERE phone = ?', (j['phone'],)).fetchone():
            return '1'
        con.execute('INSERT INTO users (phone, password_sha256, %s) VALUES (?, ?, %s)'
                    % (', '.join(fields), ', '.join('?' * len(fields))),
                    (j['phone'], sha256(j['password'])) + tuple(j.get(f) for f in fields))
    return '0'


def new_message(q, form):
    with connect() as con:
        rows = con.execute('SELECT * FROM topics ORDER BY id DESC').fetchall()
    return [{'concat': r['page'], 'id': str(r['id']), 'open': str(r['open'])} for r in rows]


def submit_message(q, form):
    j = posted_json(form)
    with connect() as con:
        topic = con.execute('SELECT open FROM topics WHERE id = ?', (j.get('object_id'),)).fetchone()
        if topic is None or topic['open'] != 1:
            return '1'
        con.execute('INSERT INTO messages (topic_id, userid, comment) VALUES (?, ?, ?)',
                    (j['object_id'], j.get('userid'), unquote_plus(j.get('comment', ''))))
    return '0'


def feedback(q, form):
    j = posted_json(form)
    if not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s.]+', j.get('mail', '')):
        return '1'
    with connect() as con:
        con.execute('INSERT INTO feedback (mail, name, tel, feedback) VALUES (?, ?, ?, ?)',
                    (j.get('mail'), j.get('name'), j.get('tel'), j.get('feedback')))
    return '0'


ROUTES = {
    'readdb_2.php': readdb_2, 'read_banner.php': read_banner, 'readdb3.php': readdb3,
    'emotion_random.php': emotion_random, 'read_audio_name_new.php': read_audio_name_new,
    'read_audio_name.php': read_audio_name, 'submitMP3count.php': submit_mp3_count,
    'submitLogin.php': submit_login, 'submitRegister.php': submit_register,
    'new_message.php': new_message, 'submitMessage.php': submit_message, 'feedback.php': feedback,
}
HTTPS_ONLY = {'submitLogin.php', 'submitRegister.php', 'submitMessage.php'}


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_file(self, base, rel):
        path = os.path.realpath(os.path.join(base, rel))
        if not path.startswith(os.path.realpath(base) + os.sep) or not os.path.isfile(path):
            return self.send(404, b'not found', 'text/plain')
        with open(path, 'rb') as f:
            # octet-stream, so a JVM's URL.getContent() hands back the stream as Android does
            self.send(200, f.read(), 'application/octet-stream')

    def handle_request(self):
        url = urlsplit(self.path)
        path = '/' + '/'.join(p for p in url.path.split('/') if p)
        q = parse_qs(url.query)
        length = int(self.headers.get('Content-Length') or 0)
        form = parse_qs(self.rfile.read(length).decode('utf-8')) if length else {}
        endpoint = path[len('/main/php/'):] if path.startswith('/main/php/') else None
        if endpoint in ROUTES:
            if endpoint in HTTPS_ONLY and not isinstance(self.connection, ssl.SSLSocket):
                return self.send(403, b'https only', 'text/plain')
            with lock:
                try:
                    answer = ROUTES[endpoint](q, form)
                except (KeyError, ValueError) as e:
                    return self.send(400, str(e).encode('utf-8'), 'text/plain')
            if isinstance(answer, str):
                return self.send(200, answer.encode('utf-8'), 'text/plain; charset=utf-8')
            return self.send(200, json.dumps(answer, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')
        if path.startswith('/main/audio/'):
            return self.send_file(AUDIO, unquote(path[len('/main/audio/'):]))
        if path.startswith('/main/images/'):
            return self.send_file(IMAGES, path[len('/main/images/'):])
        self.send(404, b'not found', 'text/plain')

    do_GET = do_POST = handle_request


if __name__ == '__main__':
    load_seed()
    http = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(RUN, 'cert.pem'), os.path.join(RUN, 'key.pem'))
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    http.serve_forever()
