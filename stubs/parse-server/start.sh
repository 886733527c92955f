#!/bin/sh
# Starts the GarveTia backend stand-in on a fresh copy of seed.json: PostgreSQL 15 + PostGIS on 127.0.0.1:54329,
# parse-server (server.js) on http://127.0.0.1:1337/parse, CEP service on /cep/<zip>. Idempotent; log in data/server.log.
set -e
cd "$(dirname "$0")"
PG=$(ls -d /usr/lib/postgresql/*/bin | tail -n 1)
DB=/tmp/garvetia-pg
AS=
[ "$(id -u)" = 0 ] && AS="runuser -u postgres --"
if [ ! -f $DB/PG_VERSION ]; then
    mkdir -p $DB
    [ -n "$AS" ] && chown postgres $DB
    $AS $PG/initdb -D $DB -U postgres --auth=trust >/dev/null
fi
$AS $PG/pg_ctl -D $DB status >/dev/null ||
    $AS $PG/pg_ctl -D $DB -l $DB/log -w -o "-c listen_addresses=127.0.0.1 -p 54329 -k $DB -c fsync=off" start >/dev/null

mkdir -p data
if [ -f data/server.pid ] && kill "$(cat data/server.pid)" 2>/dev/null; then
    while kill -0 "$(cat data/server.pid)" 2>/dev/null; do sleep 0.2; done
fi
PSQL="env PGOPTIONS=-cclient_min_messages=warning $PG/psql -h 127.0.0.1 -p 54329 -U postgres -q"
$PSQL -c "DROP DATABASE IF EXISTS garvetia WITH (FORCE)" -c "CREATE DATABASE garvetia"
$PSQL -d garvetia -c "CREATE EXTENSION postgis"
rm -rf data/files
[ -d node_modules ] || npm ci --omit=dev --no-audit --no-fund
nohup node server.js >data/server.log 2>&1 &
echo $! >data/server.pid

# seed.json: objects in creation order (objectIds kept), "@Class/id" = pointer, default ACL public read
node - <<'JS'
const seed = require('./seed.json');
const base = 'http://127.0.0.1:1337/parse/';
const headers = { 'X-Parse-Application-Id': 'garvetia', 'X-Parse-Master-Key': 'garvetiaMaster', 'Content-Type': 'application/json' };
const call = async (method, path, body) => {
    const res = await fetch(base + path, { method, headers, body: JSON.stringify(body) });
    if (!res.ok) throw new Error(path + ': ' + await res.text());
};
const ptr = (v) => Array.isArray(v) ? v.map(ptr) : typeof v === 'string' && v[0] === '@'
    ? { __type: 'Pointer', className: v.slice(1).split('/')[0], objectId: v.split('/')[1] } : v;
(async () => {
    for (let i = 0; !(await fetch(base + 'health').then((r) => r.ok, () => false)); i++) {
        if (i > 120) throw new Error('parse-server did not start, see data/server.log');
        await new Promise((r) => setTimeout(r, 500));
    }
    for (const [className, objects] of Object.entries(seed.objects)) {
        for (const o of objects) {
            const body = Object.fromEntries(Object.entries(o).map(([k, v]) => [k, ptr(v)]));
            if (!body.ACL && className !== '_User') body.ACL = { '*': { read: true } };
            await call('POST', 'classes/' + className, body);
        }
    }
    await call('PUT', 'config', { params: seed.config });
})().catch((e) => { console.error(e.message); process.exit(1); });
JS
echo "GarveTia backend ready on http://localhost:1337/parse"
