// Stand-in for the auction's HTTP backend, which can't be had here: the two endpoints that
// UsersSync calls. Players and their pictures are kept in memory; a JSON file of players in the
// list's own shape ({"registered_payers": [...]}) can seed it, so that auction results show.
// Run: node stubs/backend.js [port, 0 for any free one] [players.json]
const http = require('http');
const fs = require('fs');

const [port = '8080', seed] = process.argv.slice(2);
const players = seed ? JSON.parse(fs.readFileSync(seed, 'utf8')).registered_payers : [];
const pictures = {};
// The keys RegisteredUserDetails reads; the rest of a registration stays on the server.
const LIST_KEYS = ['id', 'firstName', 'middleName', 'lastName', 'vaasName', 'profileImageUrl',
  'soldPrice', 'confirmationMsg', 'anyMessage', 'acceptOrReject'];

function reply(res, status, object) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(object));
}

// multipart/form-data body -> { name: { filename, data } }
function formParts(body, contentType) {
  const match = /boundary=(?:"([^"]+)"|([^;\s]+))/.exec(contentType);
  const parts = {};
  if (!match) return parts;
  const boundary = Buffer.from('--' + (match[1] || match[2]));
  let at = body.indexOf(boundary);
  while (at >= 0) {
    const next = body.indexOf(boundary, at + boundary.length);
    if (next < 0) break;
    const part = body.subarray(at + boundary.length + 2, next - 2);
    const headEnd = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, headEnd).toString();
    const name = /name="([^"]*)"/.exec(head);
    const filename = /filename="([^"]*)"/.exec(head);
    if (name) parts[name[1]] = { filename: filename && filename[1], data: part.subarray(headEnd + 4) };
    at = next;
  }
  return parts;
}

function register(req, body, res) {
  const parts = formParts(body, req.headers['content-type'] || '');
  if (!parts.imagedata || !parts.userObject) {
    return reply(res, 400, { error_code: 1, error: 'the parts imagedata and userObject are required' });
  }
  let user;
  try {
    user = JSON.parse(parts.userObject.data.toString('utf8'));
  } catch (e) {
    return reply(res, 400, { error_code: 2, error: 'userObject is not JSON' });
  }
  // The app tells a duplicate by the field's name in the reply.
  for (const key of ['paymentRefNo', 'mobileNo']) {
    if (players.some((player) => player[key] && player[key] === user[key])) {
      return reply(res, 409, { error: key + ' is already registered' });
    }
  }
  const id = String(players.reduce((max, player) => Math.max(max, Number(player.id) || 0), 0) + 1);
  const name = parts.imagedata.filename || 'picture';
  pictures[id] = { name, data: parts.imagedata.data };
  players.push(Object.assign({}, user, {
    id, profileImageUrl: `http://${req.headers.host}/app/nplauction/images/${id}/${encodeURIComponent(name)}`,
  }));
  reply(res, 200, { resp: 'Registered', id });
}

function list(res) {
  const rows = players.map((player) => {
    const row = {};
    for (const key of LIST_KEYS) if (key in player) row[key] = player[key];
    return row;
  });
  reply(res, 200, { total: rows.length, registered_payers: rows });
}

function picture(id, res) {
  const found = pictures[id];
  if (!found) return reply(res, 404, { error: 'no such picture' });
  res.writeHead(200, { 'Content-Type': /\.png$/i.test(found.name) ? 'image/png' : 'image/jpeg' });
  res.end(found.data);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    const path = req.url.split('?')[0];
    const image = /^\/app\/nplauction\/images\/([^/]+)\//.exec(path);
    if (req.method === 'POST' && path === '/app/nplauction/userAuctionRegistration.php') {
      register(req, Buffer.concat(chunks), res);
    } else if (req.method === 'GET' && path === '/app/nplauction/getAllRegisteredPlayersDetails.php') {
      list(res);
    } else if (req.method === 'GET' && image) {
      picture(image[1], res);
    } else {
      reply(res, 404, { error: 'not found' });
    }
  });
});
server.listen(Number(port), '127.0.0.1', () => {
  console.log(`backend listening on http://127.0.0.1:${server.address().port}`);
});
