<?php
// Stores an event of iduser about user; "addfavourite" also adds user to iduser's favourites.
require __DIR__ . '/db.php';
q('INSERT INTO log (iduser, user, topic, lang, so, date) VALUES (?, ?, ?, ?, ?, ?)',
    [param('iduser'), param('user'), param('topic'), param('lang'), param('so'), time()]);
if (param('topic') === 'addfavourite') {
    q('INSERT OR REPLACE INTO agenda (iduser, fav, date) VALUES (?, ?, ?)', [param('iduser'), param('user'), (string) time()]);
}
echo 'OK';
